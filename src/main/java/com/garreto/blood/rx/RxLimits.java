/*
 * Fixed integer limits for the rx package, kept as compile-time constants on a singleton with no
 * state.
 */
package com.garreto.blood.rx;

public final class RxLimits {
    public static final int $stable = 0;
    public static final int FORM = 40;
    public static final int STRENGTH = 700;
    public static final int WEIGHT_UNDER_YEARS = 12;

    public static final RxLimits INSTANCE = new RxLimits();

    private RxLimits() {
    }
}
