package com.garreto.blood.account;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// Deactivate & Delete
public final class AccountNav {
    /**
     * Holder only; all state is static and read through INSTANCE.
     */
    private AccountNav() {
    }

    public static final int $stable = 0;
    public static final String DEACTIVATE = "deactivate";
    public static final String DELETE = "delete";
    public static final AccountNav INSTANCE = new AccountNav();
    private static final MutableState open;

    public final MutableState getOpen() {
        return open;
    }

    static {
        // Starts as null; stays null until a caller writes to it.
        open = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    }

}
