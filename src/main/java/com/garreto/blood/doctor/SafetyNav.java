package com.garreto.blood.doctor;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

public final class SafetyNav {
    public static final int $stable = 0;
    public static final SafetyNav INSTANCE = new SafetyNav();
    private static final MutableState join;
    private static final MutableState watch;

    static {
        // NeverEqualPolicy lets a repeated write of the same value still reach readers. join
        // starts as null and watch as false.
        NeverEqualPolicy policy = NeverEqualPolicy.INSTANCE$3;
        join = AnchoredGroupPath.mutableStateOf(null, policy);
        watch = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, policy);
    }

    private SafetyNav() {}

    public final MutableState getJoin() { return join; }

    public final MutableState getWatch() { return watch; }
}
