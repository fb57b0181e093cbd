package com.garreto.blood.blood;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// Process-wide navigation signal.
public final class CampNav {
    public static final int $stable = 0;
    public static final CampNav INSTANCE = new CampNav();
    private static final MutableState open;

    private CampNav() {
    }

    public final MutableState getOpen() {
        return open;
    }

    static {
        // Starts as null. Under the never-equal policy, every write notifies readers, even a
        // repeated value.
        open = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    }
}
