package com.garreto.blood.work.settings;

import com.garreto.blood.core.PrefsKt;

public final class StatePartText {
    private StatePartText() {}

    public static final StatePartText INSTANCE = new StatePartText();

    /**
     * Built on each call, so it reflects PrefsKt.tr at that moment.
     */
    public final String title() { return PrefsKt.tr("Now", "এখন"); }
}
