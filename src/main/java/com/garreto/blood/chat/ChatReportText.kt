package com.garreto.blood.chat

import com.garreto.blood.calls.CallReportReason
import com.garreto.blood.core.tr

/** Reasons offered when reporting a chat, and their bilingual labels. */
object ChatReportText {
    const val ASKED_OTHER_NUMBER = "asked_other_number"

    /** The call report reasons plus [ASKED_OTHER_NUMBER], with "other" moved to the end. */
    val ALL: List<String> = run {
        // If the call reasons have no "other", the list just ends with ASKED_OTHER_NUMBER.
        val without = CallReportReason.ALL.filterNot { it == "other" }
        without + ASKED_OTHER_NUMBER + CallReportReason.ALL.filter { it == "other" }
    }

    /** Bilingual label — English first, Bengali second. */
    fun label(r: String): String = when (r) {
        "spam" -> tr(
            "Unwanted / repeated messages",
            "অকারণে বা বারবার মেসেজ",
        )
        // Any reason not listed here falls through to the call report labels.
        ASKED_OTHER_NUMBER -> tr(
            "Asked for money to another number",
            "\u0985\u09a8\u09cd\u09af \u09a8\u09ae\u09cd\u09ac\u09b0\u09c7 \u099f\u09be\u0995\u09be \u099a\u09c7\u09af\u09bc\u09c7\u099b\u09c7",
        )
        else -> CallReportReason.label(r)
    }
}
