package com.garreto.blood.pay;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Payment statuses after which the money counts as moved.
 */
public final class PayMoved {
    public static final int $stable = 8;
    public static final PayMoved INSTANCE = new PayMoved();
    private static final Set<String> STATUSES = SetsKt.setOf(new String[]{"claimed", "confirmed", "refund_due",
            "refund_claimed", "refunded"});

    private PayMoved() {}

    public final boolean of(String status) {
        // Null is never moved. Matching is exact and case-sensitive, so "Claimed" does not count.
        return status != null && STATUSES.contains(status);
    }

    /**
     * True when {@code enforced} is false, or when the status is one of
     * {@link #STATUSES}.
     */
    public final boolean shown(boolean enforced, String status) {
        // With enforcement off, every status is shown, including null.
        return !enforced || of(status);
    }

    public final Set<String> getSTATUSES() {
        return STATUSES;
    }
}
