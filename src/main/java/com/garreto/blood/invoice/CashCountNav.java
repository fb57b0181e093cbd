package com.garreto.blood.invoice;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableIntState;

import com.garreto.blood.work.WorkNav;

/** Invoice tab asks Work to open in the shift screen. */
public final class CashCountNav {
    public static final int $stable = 0;

    /** The Work target key that shows the shift screen. */
    public static final String SHIFT = "shift";

    public static final CashCountNav INSTANCE = new CashCountNav();

    private static final MutableIntState changed = AnchoredGroupPath.mutableIntStateOf(0);

    private CashCountNav() {}

    /**
     * This only writes Work's target. The local changed counter is left as it is.
     */
    public final void openShift() { WorkNav.INSTANCE.getTarget().setValue(CashCountNav.SHIFT); }

    public final MutableIntState getChanged() { return changed; }

}
