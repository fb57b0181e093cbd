package com.garreto.blood.core.ui;

import androidx.compose.ui.unit.Dp;

// Top inset override for tests; a plain volatile field, not Compose state.
public final class SheetInsets {
    /**
     * Null means no override. Volatile, so a write from a test thread is seen by the UI thread.
     */
    private volatile static Dp testTop;
    public static final SheetInsets INSTANCE = new SheetInsets();
    public static final int $stable = 8;

    private SheetInsets() {
    }

    public final Dp getTestTop_lTKBWiU() {
        return testTop;
    }

    /**
     * Setting this triggers no recomposition.
     */
    public final void setTestTop_YLDhkOg(Dp dp) {
        testTop = dp;
    }
}
