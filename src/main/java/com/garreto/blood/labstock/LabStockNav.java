/*
 * Holds two nullable strings as Compose snapshot state, so composables that read either one
 * recompose when it is set.
 */
package com.garreto.blood.labstock;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;

public final class LabStockNav {
    public static final int $stable = 0;

    private final MutableState newFor;

    private final MutableState supplier;

    public LabStockNav() {
        // neverEqualPolicy makes every set count as a change, so writing the same string again
        // still notifies readers; this one policy object serves both states, and both start null.
        SnapshotMutationPolicy<Object> policy = SnapshotStateKt.neverEqualPolicy();
        newFor = SnapshotStateKt.mutableStateOf(null, policy);
        supplier = SnapshotStateKt.mutableStateOf(null, policy);
    }

    public final String getNewFor() { return (String) newFor.getValue(); }

    public final String getSupplier() { return (String) supplier.getValue(); }

    public final void setNewFor(String value) { newFor.setValue(value); }

    public final void setSupplier(String value) { supplier.setValue(value); }
}
