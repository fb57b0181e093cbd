package com.garreto.blood.work;

import com.garreto.blood.core.PrefsKt;

public final class BizNotesText {
    public static final int $stable = 0;
    public static final BizNotesText INSTANCE = new BizNotesText();
    private BizNotesText() { }

    public final String addPhoto() {
        // English first, Bengali second; rebuilt on every call, never cached.
        return PrefsKt.tr("Add a photo", "ছবি দিন");
    }
}
