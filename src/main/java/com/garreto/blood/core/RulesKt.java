package com.garreto.blood.core;

/**
 * DAY_MS is 24 × 60 × 60 × 1000 = 86,400,000.
 */
public final class RulesKt {
    // One day in milliseconds.
    public static final long DAY_MS = 86400000L;
}
