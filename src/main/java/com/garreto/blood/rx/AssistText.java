/*
 * Holds two fixed labels for the assistant's screen, each an English string and a second, escaped
 * string passed to PrefsKt.tr. There is no state, so the calls can come in any order.
 */
package com.garreto.blood.rx;

import com.garreto.blood.core.PrefsKt;

/**
 * Assistant screen copy.
 */
public final class AssistText {
    public static final int $stable = 0;
    public static final AssistText INSTANCE = new AssistText();

    private AssistText() {}

    public final String todayReceipts() {
        return PrefsKt.tr("Today's receipts", "\u0986\u099c\u0995\u09c7\u09b0 \u09b0\u09b8\u09bf\u09a6");
    }

    public final String payNote() {
        return PrefsKt.tr("Match the fees patients tell you about for this doctor.",
                "\u098f\u0987 \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u09b0\u09cb\u0997\u09c0\u09b0 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09ab\u09bf \u09ae\u09c7\u09b2\u09be\u09a8\u09cb\u0964");
    }
}
