package com.garreto.blood.doctor;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

public final class HomeBookNav {
    public static final int $stable = 0;
    public static final HomeBookNav INSTANCE = new HomeBookNav();

    private static final MutableState open;

    private static final MutableState list;

    static {
        // NeverEqualPolicy makes every write notify readers, even when the same value is set
        // again.
        NeverEqualPolicy policy = NeverEqualPolicy.INSTANCE$3;
        open = AnchoredGroupPath.mutableStateOf(null, policy);
        // open starts as null and list as false.
        list = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, policy);
    }

    private HomeBookNav() {}

    public final MutableState getOpen() { return open; }
    public final MutableState getList() { return list; }
}
