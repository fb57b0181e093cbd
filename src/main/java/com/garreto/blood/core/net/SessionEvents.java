package com.garreto.blood.core.net;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// Holds the session's disabled and restored states.
public final class SessionEvents {
    public static final int $stable = 0;
    public static final SessionEvents INSTANCE = new SessionEvents();

    /**
     * NeverEqualPolicy makes setting an equal value still notify readers, so repeated events
     * aren't dropped. Starts null.
     */
    private final static MutableState disabled = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    /**
     * Starts false and uses the same always-notify policy.
     */
    private final static MutableState restored = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);

    private SessionEvents() {
    }

    public final MutableState getDisabled() {
        return disabled;
    }

    public final MutableState getRestored() {
        return restored;
    }
}
