package com.garreto.blood.blood;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// Process-wide signal holding the group whose members are shown.
public final class MembersNav {
    public static final int $stable = 0;
    public static final MembersNav INSTANCE = new MembersNav();
    private static final MutableState group;

    private MembersNav() {
    }

    public final MutableState getGroup() {
        return group;
    }

    static {
        // No group at start. Under the never-equal policy, setting the same group again still
        // notifies readers.
        group = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    }
}
