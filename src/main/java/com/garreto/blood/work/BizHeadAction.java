package com.garreto.blood.work;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

/** Refresh signal; never-equal, so every write notifies its readers. */
public final class BizHeadAction {
    public static final int $stable = 0;
    public static final BizHeadAction INSTANCE = new BizHeadAction();
    /**
     * Starts null and is shared app-wide, so every reader watches this one signal, even when it is
     * written with an unchanged value.
     */
    private static final MutableState refresh = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    private BizHeadAction() { }

    public final MutableState getRefresh() {
        return refresh;
    }
}
