package com.garreto.blood.work;

import com.garreto.blood.core.PrefsKt;

public final class WorkFrameText {
    public static final int $stable = 0;
    public static final WorkFrameText INSTANCE = new WorkFrameText();
    /**
     * Compile-time constant: Java copies it into callers, so recompile them after changing it.
     */
    public static final String CONTACT_SWITCH = "biz_contact";

    private WorkFrameText() { }

    public final String myWork() {
        return PrefsKt.tr("My work", "আমার কাজ");
    }
}
