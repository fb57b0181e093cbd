package com.garreto.blood.work;

import com.garreto.blood.core.PrefsKt;

public final class HeadText {
    public static final int $stable = 0;
    public static final HeadText INSTANCE = new HeadText();
    private HeadText() { }

    public final String contact() {
        return PrefsKt.tr("Messages and calls", "মেসেজ ও কল");
    }

    /**
     * Same two strings as SectionText.settings; change both to keep them matching.
     */
    public final String settings() {
        return PrefsKt.tr("Settings", "সেটিংস");
    }
}
