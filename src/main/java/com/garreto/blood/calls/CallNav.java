package com.garreto.blood.calls;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

public final class CallNav {
    public static final int $stable = 0;
    public static final CallNav INSTANCE = new CallNav();
    /**
     * This is one app-wide flag. The never-equal policy counts every write as a change, so writing
     * the same value again still notifies readers.
     */
    private static final MutableState<Boolean> history = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);

    private CallNav() {
    }

    public final MutableState<Boolean> getHistory() {
        return history;
    }
}
