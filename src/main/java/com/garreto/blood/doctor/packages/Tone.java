/*
 * Two tones, brown and green, exposed through an entries list cached once from values().
 */
package com.garreto.blood.doctor.packages;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Tone {
    BROWN, GREEN;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
