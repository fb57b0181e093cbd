package com.garreto.blood.ambulance;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

// A shared place: its text and whether its sheet is open.
public final class SharedPlace {
    public static final int $stable = 0;
    public static final SharedPlace INSTANCE = new SharedPlace();
    private static final MutableState text;
    private static final MutableState sheetOpen;

    private SharedPlace() {
    }

    public final MutableState getSheetOpen() {
        return sheetOpen;
    }

    public final MutableState getText() {
        return text;
    }

    static {
        // Under the never-equal policy, writing the same text or flag again still notifies
        // readers.
        NeverEqualPolicy policy = NeverEqualPolicy.INSTANCE$3;
        text = AnchoredGroupPath.mutableStateOf(null, policy);
        // The sheet starts closed and the text starts as null.
        sheetOpen = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, policy);
    }
}
