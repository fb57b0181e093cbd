package com.garreto.blood.ambulance;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// Process-wide navigation signal.
public final class AmbSchedNav {
    public static final int $stable = 0;
    public static final AmbSchedNav INSTANCE = new AmbSchedNav();
    private static final MutableState open;

    private AmbSchedNav() {
    }

    public final MutableState getOpen() {
        return open;
    }

    static {
        // Starts as null. Under the never-equal policy, writing an unchanged value still notifies
        // readers.
        open = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    }
}
