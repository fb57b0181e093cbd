/*
 * Singleton whose back() returns what PrefsKt.tr gives for an English and a Bengali wording of the
 * restored-unsent-form message.
 */
package com.garreto.blood.core.data;

import com.garreto.blood.core.PrefsKt;

public final class DraftText {
    public static final int $stable = 0;
    public final static DraftText INSTANCE = new DraftText();

    private DraftText() {
    }

    public final String back() {
        return PrefsKt.tr(
                "Your unsent form is back",
                "আগের না-পাঠানো ফর্ম ফিরেছে"
        );
    }
}
