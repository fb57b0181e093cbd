package com.garreto.blood.doctor.appointment;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

public final class CareNav {
    public static final int $stable = 0;
    public static final CareNav INSTANCE = new CareNav();
    /**
     * Starts false. Writing true again while it is already true still notifies readers under
     * NeverEqualPolicy.
     */
    private static final MutableState openHomeCare = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);

    private CareNav() {}

    public final MutableState getOpenHomeCare() { return openHomeCare; }
}
