package com.garreto.blood.pharmacy;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

/**
 * Shared navigation target for the Services tab. State only.
 */
public final class ServicesNav {
    public static final int $stable = 0;
    public static final ServicesNav INSTANCE = new ServicesNav();
    /**
     * Starts as null, meaning no target. NeverEqualPolicy makes every write notify readers, even
     * writing the same target again, so repeated requests for one target are each seen.
     */
    private static final MutableState target = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    private ServicesNav() {}

    public final MutableState getTarget() {
        return target;
    }
}
