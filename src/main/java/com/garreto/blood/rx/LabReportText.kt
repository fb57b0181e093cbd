/*
 * Builds the wording for lab report status lines: corrections and reasons, partial reports, the
 * writer, withdrawals, objections and reports held for payment. Each function hands an English
 * text and its paired translation to tr and appends any variable part. Amounts pass through taka,
 * which rounds up to a whole number before LabPriceText formats them. No state is shared, so the
 * functions can be called in any order.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.lab.LabPriceText

/** Lab report wording in English and Bangla. */
object LabReportText {
    /**
     * The date suffix appears only when at is non-null and above zero; null, 0 or a negative time
     * gives the bare word.
     */
    fun correctedLine(at: Long?): String =
        tr("Corrected", "\u09b8\u0982\u09b6\u09cb\u09a7\u09bf\u09a4") +
            if (at != null && at > 0) " — ${Rules.formatDayDhaka(at)}" else ""

    fun reasonLine(why: String): String = tr("Reason: ", "\u0995\u09be\u09b0\u09a3: ") + why

    /**
     * Rounds up before the Int conversion, so 149.2 becomes 150 and 150.0 stays 150; -1.5 becomes
     * -1, and values past the Int range clamp to its limit.
     */
    fun taka(d: Double): String = LabPriceText.taka(kotlin.math.ceil(d).toInt())

    /**
     * An empty list adds nothing; otherwise the names follow a colon, comma separated, so ["CBC",
     * "TSH"] adds ": CBC, TSH". Duplicates are kept.
     */
    fun partialLine(missingTests: List<String>): String =
        tr(
            "Partial report — the rest is coming",
            "\u0986\u0982\u09b6\u09bf\u0995 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u2014 \u09ac\u09be\u0995\u09bf \u09ab\u09b2 \u09aa\u09b0\u09c7 \u0986\u09b8\u09ac\u09c7",
        ) +
            missingTests.takeIf { it.isNotEmpty() }?.let { ": ${it.joinToString(", ")}" }.orEmpty()

    fun writerLine(name: String): String =
        tr(
            "Report given by: ",
            "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8: ",
        ) + name

    /**
     * Only the exact value "claimed" selects the fee-under-check wording; any other value,
     * including blank or differently cased text, gets the plain refund wording.
     */
    fun withdrawnPaid(esc: String): String =
        if (esc == "claimed") tr(
            "The lab took this report back; your fee is being checked — if it is confirmed it goes back to you",
            "\u09b2\u09cd\u09af\u09be\u09ac \u098f\u0987 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a4\u09c1\u09b2\u09c7 \u09a8\u09bf\u09af\u09bc\u09c7\u099b\u09c7; \u0986\u09aa\u09a8\u09be\u09b0 \u09ab\u09bf \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a6\u09c7\u0996\u09be \u09b9\u099a\u09cd\u099b\u09c7 \u2014 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09b9\u09b2\u09c7 \u0986\u09aa\u09a8\u09be\u0995\u09c7 \u09ab\u09c7\u09b0\u09a4 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09ac\u09c7",
        ) else tr(
            "The lab took this report back before the doctor looked; your fee goes back to you",
            "\u09b2\u09cd\u09af\u09be\u09ac \u098f\u0987 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a4\u09c1\u09b2\u09c7 \u09a8\u09bf\u09af\u09bc\u09c7\u099b\u09c7, \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0 \u09a6\u09c7\u0996\u09be\u09b0 \u0986\u0997\u09c7; \u0986\u09aa\u09a8\u09be\u09b0 \u09ab\u09bf \u0986\u09aa\u09a8\u09be\u0995\u09c7 \u09ab\u09c7\u09b0\u09a4 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09ac\u09c7",
        )

    /**
     * Being a getter, the text is built again on every read rather than fixed once.
     */
    val objectedLab: String
        get() = tr(
            "The patient says this report is not theirs",
            "\u09b0\u09cb\u0997\u09c0 \u09ac\u09b2\u099b\u09c7\u09a8 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u099f\u09bf \u09a4\u09be\u0981\u09b0 \u09a8\u09af\u09bc",
        )

    /**
     * A null amount leaves the figure out entirely; otherwise taka rounds it up, so 99.1 shows as
     * 100.
     */
    fun heldLab(net: Double?): String = if (net == null) {
        tr(
            "Kept back — waiting for the money",
            "\u099f\u09be\u0995\u09be\u09b0 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u09af\u09bc \u0986\u099f\u0995\u09be\u09a8\u09cb",
        )
    } else {
        tr(
            "Kept back — ${taka(net)} due",
            "\u099f\u09be\u0995\u09be\u09b0 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u09af\u09bc \u0986\u099f\u0995\u09be\u09a8\u09cb \u2014 ${taka(net)} \u09ac\u09be\u0995\u09bf",
        )
    }

    /**
     * Same null rule as heldLab, with wording that sends the reader to the lab.
     */
    fun heldLine(net: Double?): String = if (net == null) {
        tr(
            "Report made — contact the lab",
            "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a4\u09c8\u09b0\u09bf \u2014 \u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8",
        )
    } else {
        tr(
            "Report made, ${taka(net)} due — contact the lab",
            "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a4\u09c8\u09b0\u09bf, ${taka(net)} \u09ac\u09be\u0995\u09bf, \u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8",
        )
    }


    /**
     * Only "escalated" selects the team-review wording; null or any other value means the lab is
     * still expected to answer.
     */
    fun objectedPatient(review: String?): String = if (review == "escalated") {
        tr(
            "The lab did not answer — the Carevia team will look",
            "\u09b2\u09cd\u09af\u09be\u09ac \u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09c7\u09af\u09bc\u09a8\u09bf \u2014 Carevia \u099f\u09bf\u09ae \u09a6\u09c7\u0996\u09ac\u09c7",
        )
    } else {
        tr(
            "Waiting for the lab to answer",
            "\u09b2\u09cd\u09af\u09be\u09ac\u09c7\u09b0 \u0989\u09a4\u09cd\u09a4\u09b0\u09c7\u09b0 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u09af\u09bc",
        )
    }
}
