/*
 * Supplies hub text by passing an English label and its second-language counterpart to PrefsKt.tr
 * and returning whatever that call gives back.
 */
package com.garreto.blood.doctor.appointment;

import com.garreto.blood.core.PrefsKt;

/** Hub-only bilingual copy. */
public final class HubText {
    public static final int $stable = 0;
    public static final HubText INSTANCE = new HubText();

    private HubText() {}

    public final String homeDaysOff() {
        return PrefsKt.tr("Home care days off", "\u09ac\u09be\u09b8\u09be\u09af\u09bc \u09b8\u09c7\u09ac\u09be\u09b0 \u099b\u09c1\u099f\u09bf");
    }

}
