package com.garreto.blood.ambulance;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// Process-wide navigation signals.
public final class AmbReqNav {
    public static final int $stable = 0;
    public static final AmbReqNav INSTANCE = new AmbReqNav();
    private static final MutableState active;
    private static final MutableState askAfterCall;
    private static final MutableState open;

    private AmbReqNav() {
    }

    public final MutableState getActive() {
        return active;
    }

    public final MutableState getAskAfterCall() {
        return askAfterCall;
    }

    public final MutableState getOpen() {
        return open;
    }

    static {
        // Under the never-equal policy, every write notifies readers, even when it repeats the
        // current value. A repeated signal therefore still fires.
        NeverEqualPolicy policy = NeverEqualPolicy.INSTANCE$3;
        // All three signals start as null.
        active = AnchoredGroupPath.mutableStateOf(null, policy);
        askAfterCall = AnchoredGroupPath.mutableStateOf(null, policy);
        open = AnchoredGroupPath.mutableStateOf(null, policy);
    }
}
