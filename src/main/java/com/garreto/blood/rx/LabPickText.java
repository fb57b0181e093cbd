/*
 * Keeps two fixed labels for picking a lab, each an English string and a second, escaped string
 * handed to PrefsKt.tr, with no state shared between them.
 */
package com.garreto.blood.rx;

import com.garreto.blood.core.PrefsKt;

/** Lab pick copy in one file. */
public final class LabPickText {
    public static final int $stable = 0;
    public static final LabPickText INSTANCE = new LabPickText();

    private LabPickText() {}

    public final String closedNow() {
        return PrefsKt.tr("Closed now", "\u098f\u0996\u09a8 \u09ac\u09a8\u09cd\u09a7");
    }

    public final String suggested() {
        return PrefsKt.tr("Doctor suggested",
                "\u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u09b8\u09c1\u09aa\u09be\u09b0\u09bf\u09b6");
    }
}
