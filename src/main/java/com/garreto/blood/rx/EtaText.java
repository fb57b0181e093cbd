/*
 * Turns a chosen ready-by day and time into display text, and checks that a same-day pick still
 * lies in the future. Both methods use the same offset, where 0 gives the today wording.
 */
package com.garreto.blood.rx;

import com.garreto.blood.core.PrefsKt;
import com.garreto.blood.core.Rules;
import com.garreto.blood.lab.LabPriceText;

/** Copy for the promised ready-by time, today or tomorrow. */
public final class EtaText {
    public static final int $stable = 0;
    public static final EtaText INSTANCE = new EtaText();

    private EtaText() {}

    /**
     * Any offset other than 0, such as 1 or 2, gets the tomorrow wording.
     */
    public static String text(int offset, int hour, int minute) {
        String time = Rules.INSTANCE.formatTime(hour, minute);
        if (PrefsKt.isBangla()) {
            if (offset == 0) {
                return "\u0986\u099c " + time + "-\u098f\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7";
            }
            return "\u0995\u09be\u09b2 " + time + "-\u098f\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7";
        }
        if (offset == 0) {
            return "by " + time + " today";
        }
        return "by " + time + " tomorrow";
    }

    /** Why a pick is rejected, or null when it holds. */
    public static String error(int offset, int hour, int minute, long now) {
        // Only offset 0 is checked, and any other offset returns null. The comparison is <= now,
        // so a pick whose computed instant equals now is rejected as well as an earlier one.
        if (offset == 0 && Rules.INSTANCE.dhakaMillis(LabPriceText.INSTANCE.today(), hour, minute) <= now) {
            return PrefsKt.tr("That time has already passed \u2014 pick a later time",
                    "\u098f\u0987 \u09b8\u09ae\u09af\u09bc \u09aa\u09c7\u09b0\u09bf\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7 \u2014 \u098f\u09b0 \u09aa\u09b0\u09c7\u09b0 \u0995\u09cb\u09a8\u09cb \u09b8\u09ae\u09af\u09bc \u09a6\u09bf\u09a8");
        }
        return null;
    }
}
