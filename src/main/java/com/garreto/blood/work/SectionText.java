package com.garreto.blood.work;

import com.garreto.blood.core.PrefsKt;

public final class SectionText {
    public static final int $stable = 0;
    public static final SectionText INSTANCE = new SectionText();
    private SectionText() { }

    public final String info() {
        // Labels are rebuilt on every call, English first, Bengali second.
        return PrefsKt.tr("Info", "তথ্য");
    }

    public final String nothing() {
        return PrefsKt.tr("Nothing here yet", "এখানে এখনো কিছু নেই");
    }

    public final String settings() {
        // Same two strings as HeadText.settings; change both to keep them matching.
        return PrefsKt.tr("Settings", "সেটিংস");
    }

    public final String viewOnly() {
        // Bengali is the second argument to tr.
        return PrefsKt.tr("Only the owner can change these.", "এগুলো শুধু মালিক বদলাতে পারেন।");
    }
}
