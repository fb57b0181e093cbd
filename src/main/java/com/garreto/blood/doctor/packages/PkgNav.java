package com.garreto.blood.doctor.packages;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class PkgNav {

    public static final PkgNav INSTANCE = new PkgNav();

    /**
     * This is a change counter. Readers should react to it changing, not to its value.
     */
    private static final MutableIntState changed = AnchoredGroupPath.mutableIntStateOf(0);

    /**
     * Starts as null. Under NeverEqualPolicy, setting the same tab again still notifies readers.
     */
    private static final MutableState apptTab = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    private static final Set<String> PUSH_TYPES = SetsKt.setOf(new String[] { "pro_package", "appt_proposal" });

    public static final int $stable;

    static {
        $stable = 8;
    }

    private PkgNav() {}

    /**
     * Each call adds one, so every bump counts as a new change. The int wraps negative after
     * Integer.MAX_VALUE.
     */
    public final void bump() { PkgNav.changed.setIntValue(PkgNav.changed.getIntValue() + 1); }

    public final MutableIntState getChanged() { return changed; }

    public final MutableState getApptTab() { return apptTab; }

    public final Set<String> getPUSH_TYPES() { return PUSH_TYPES; }

}
