package com.garreto.blood.core.ui;

import com.garreto.blood.core.PrefsKt;

public final class DialogText {
    public static final int $stable = 0;
    public final static DialogText INSTANCE = new DialogText();

    private DialogText() {
    }

    /**
     * Label for declining a confirm dialog and keeping things as they are.
     */
    public final String no() {
        return PrefsKt.tr(
                "No, keep it",
                "না, থাক"
        );
    }
}
