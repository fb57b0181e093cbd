package com.garreto.blood.support;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

public final class HelpNav {
    public static final int $stable = 0;
    public static final HelpNav INSTANCE = new HelpNav();
    /**
     * Starts null. Never-equal, so writing the same value again still notifies readers.
     */
    private static final MutableState open = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    private HelpNav() { }

    public final MutableState getOpen() {
        return open;
    }
}
