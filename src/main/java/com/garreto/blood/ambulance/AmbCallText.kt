/*
 * Supplies fixed texts for ambulance calls about patient agreement, fares, drivers, finished trips
 * and receipts, with one function per message. Each function passes an English literal and a
 * second literal written as Unicode escapes to tr, and returns whatever tr gives back for that
 * pair. Nothing is cached or stored, so each call builds its text again.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.tr

object AmbCallText {
    fun afterAgree(): String =
        tr(
            "Address, name and number show once the patient agrees",
            "\u09a0\u09bf\u0995\u09be\u09a8\u09be, \u09a8\u09be\u09ae \u0986\u09b0 \u09a8\u09ae\u09cd\u09ac\u09b0 \u09b0\u09cb\u0997\u09c0 \u09b0\u09be\u099c\u09bf \u09b9\u09b2\u09c7 \u09a6\u09c7\u0996\u09be \u09af\u09be\u09ac\u09c7",
        )

    fun confirmed(): String =
        tr(
            "Within the patient's limit \u2014 confirmed. Please go now.",
            "\u09b0\u09cb\u0997\u09c0\u09b0 \u09b8\u09c0\u09ae\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u2014 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u098f\u0996\u09a8\u0987 \u09b0\u0993\u09a8\u09be \u09a6\u09bf\u09a8\u0964",
        )

    /**
     * The name is inserted into both literals before tr runs, so driver("X") passes "Driver: X" as
     * the English text, and an empty name leaves only the label.
     */
    fun driver(name: String): String =
        tr("Driver: $name", "\u099a\u09be\u09b2\u0995: $name")

    fun fareHint(): String =
        tr(
            "Within your list fare it is often confirmed at once, otherwise when the patient agrees.",
            "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09b9\u09b2\u09c7 \u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987 \u09b8\u09be\u09a5\u09c7 \u09b8\u09be\u09a5\u09c7 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09b9\u09af\u09bc, \u09a8\u0987\u09b2\u09c7 \u09b0\u09cb\u0997\u09c0 \u09b0\u09be\u099c\u09bf \u09b9\u09b2\u09c7\u0964",
        )

    fun finished(): String =
        tr("Finished", "\u09b6\u09c7\u09b7 \u09b9\u09af\u09bc\u09c7\u099b\u09c7")

    /**
     * Only the wording of the cutoff lives here; this object does not count offers or decide when
     * the cutoff applies.
     */
    fun noMoreOffers(): String =
        tr(
            "Too many fares above the patient's limit \u2014 no more offers on this call",
            "\u0985\u09a8\u09c7\u0995\u09ac\u09be\u09b0 \u09ac\u09c7\u09b6\u09bf \u09ad\u09be\u09a1\u09bc\u09be \u09ac\u09b2\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u098f\u0987 \u09a1\u09be\u0995\u09c7 \u0986\u09b0 \u09ad\u09be\u09a1\u09bc\u09be \u09ac\u09b2\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be",
        )

    /**
     * The 24-hour window is only stated in the text; nothing here filters trips by time.
     */
    fun noneDone(): String =
        tr(
            "Trips finished in the last 24 hours show here.",
            "\u0997\u09a4 \u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be\u09af\u09bc \u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be \u099f\u09cd\u09b0\u09bf\u09aa \u098f\u0996\u09be\u09a8\u09c7 \u09a5\u09be\u0995\u09c7\u0964",
        )

    /**
     * receipt and receiptGiven form a pair of texts, one asking for the receipt and one reporting
     * that it was given.
     */
    fun receipt(): String =
        tr("Give receipt", "\u09b0\u09b8\u09bf\u09a6 \u09a6\u09bf\u09a8")

    fun receiptGiven(): String =
        tr("Receipt given", "\u09b0\u09b8\u09bf\u09a6 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
}
