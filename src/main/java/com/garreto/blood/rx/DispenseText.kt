/*
 * Builds the display texts for the dispensing screen: medicine swaps, prescription-age warnings,
 * renewing the code and the list of who opened a prescription. Most functions pass an English text
 * and a second text to tr and return the result, so each call yields one string and keeps no
 * state. Days arrive as Long values and are formatted through Rules.formatDayDhaka, while counts
 * in the second text go through num. givenLine and openLine build their lines from RxGiven and
 * CodeOpen fields, and givenLine reuses gaveInstead and differs.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Dispense-screen and medicine-swap strings. */
object DispenseText {
    fun full() = tr("Gave it all", "\u09aa\u09c1\u09b0\u09cb \u09a6\u09bf\u09b2\u09be\u09ae")

    fun fullTag() = tr("all", "\u09aa\u09c1\u09b0\u09cb")

    /**
     * Callers pass the dispensed name first and the written name second; the second text places
     * written before given, so the parameter order, not the word order, decides which name is
     * which.
     */
    fun gaveInstead(given: String, written: String) =
        tr("Gave $given for $written", "$written-\u098f\u09b0 \u09ac\u09a6\u09b2\u09c7 $given")

    /**
     * Joins gaveInstead with an optional generic and an optional reason; for g.name "B", written
     * "A", generic "C" and differs "generic", the English form reads "Gave B for A · C — Another
     * medicine (generic) than written".
     */
    fun givenLine(g: RxGiven, written: String): String {
        // A blank generic, including one of only whitespace, adds nothing rather than a separator
        // with no text after it.
        val gen = if (g.generic.isBlank()) "" else " \u00b7 ${g.generic}"
        // A null differs becomes an empty string through orEmpty, so a reason is appended only
        // when one is recorded.
        val why = g.differs?.let { " \u2014 ${differs(it)}" }.orEmpty()
        return gaveInstead(g.name, written) + gen + why
    }

    /** Shown when the name did not match exactly. */
    fun matchedNear() = tr(
        "Not the same name \u2014 check the medicine and strength",
        "\u09a8\u09be\u09ae \u09aa\u09c1\u09b0\u09cb \u09ae\u09c7\u09b2\u09c7\u09a8\u09bf \u2014 \u0993\u09b7\u09c1\u09a7 \u0986\u09b0 \u09ae\u09be\u09a4\u09cd\u09b0\u09be \u09a6\u09c7\u0996\u09c7 \u09a8\u09bf\u09a8",
    )

    fun swap() = tr("Gave another brand", "\u09ac\u09a6\u09b2\u09c7 \u09a6\u09bf\u09b2\u09be\u09ae")

    fun subsTitle() = tr(
        "Pharmacies gave another brand",
        "\u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf \u0985\u09a8\u09cd\u09af \u09ac\u09cd\u09b0\u09cd\u09af\u09be\u09a8\u09cd\u09a1 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7",
    )

    fun swapOf(name: String) =
        tr("$name: the brand you gave", "$name: \u09af\u09c7 \u09ac\u09cd\u09b0\u09cd\u09af\u09be\u09a8\u09cd\u09a1 \u09a6\u09bf\u09b2\u09c7\u09a8")

    fun swapRemove() = tr("Remove", "\u09ac\u09be\u09a6 \u09a6\u09bf\u09a8")

    /** The follow-up day has passed. */
    fun followUpPast(i: Long) = tr(
        "The follow-up day (${Rules.formatDayDhaka(i)}) has gone by",
        "\u0986\u09ac\u09be\u09b0 \u09a6\u09c7\u0996\u09be\u09a8\u09cb\u09b0 \u09a6\u09bf\u09a8 (${Rules.formatDayDhaka(i)}) \u09aa\u09c7\u09b0\u09bf\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7",
    )

    /**
     * Only the exact value "generic" chooses the medicine text; any other string, including an
     * empty one, falls through to the strength text.
     */
    fun differs(d: String) =
        if (d == "generic") {
            tr("Another medicine (generic) than written", "\u09b2\u09c7\u0996\u09be \u0993\u09b7\u09c1\u09a7\u09c7\u09b0 \u099c\u09c7\u09a8\u09c7\u09b0\u09bf\u0995 \u0986\u09b2\u09be\u09a6\u09be")
        } else {
            tr("Another strength than written", "\u09b2\u09c7\u0996\u09be \u09ae\u09be\u09a4\u09cd\u09b0\u09be\u09b0 \u099a\u09c7\u09af\u09bc\u09c7 \u0986\u09b2\u09be\u09a6\u09be")
        }

    /**
     * Both texts format the same day the same way; only its place in the sentence differs.
     */
    fun newer(i: Long) = tr(
        "The same doctor wrote a newer prescription for this patient on ${Rules.formatDayDhaka(
            i,
        )} \u2014 ask which one is current",
        "\u098f\u0995\u0987 \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0 ${Rules.formatDayDhaka(
            i,
        )}-\u098f \u098f\u0987 \u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8 \u2014 \u0995\u09cb\u09a8\u099f\u09be \u099a\u09b2\u099b\u09c7, \u099c\u09bf\u099c\u09cd\u099e\u09c7\u09b8 \u0995\u09b0\u09c1\u09a8",
    )

    /**
     * The English text inserts days as it is, while the second text passes it through num first.
     */
    fun old(days: Int) = tr(
        "Written $days days ago \u2014 ask the patient to see the doctor again",
        "${num(days)} \u09a6\u09bf\u09a8 \u0986\u0997\u09c7\u09b0 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u2014 \u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u0986\u09ac\u09be\u09b0 \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0 \u09a6\u09c7\u0996\u09be\u09a4\u09c7 \u09ac\u09b2\u09c1\u09a8",
    )

    // "Take a new code": the old code and the paper's QR stop working.
    fun newCode() = tr("Take a new code", "\u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a1 \u09a8\u09bf\u09a8")

    fun newCodeTitle() = tr("Take a new code?", "\u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a1 \u09a8\u09c7\u09ac\u09c7\u09a8?")

    fun newCodeText() = tr(
        "The old code and the QR on the paper will stop working. " +
            "Show the new code in the app at the shop or lab. " +
            "Orders you already sent keep working.",
        "\u0986\u0997\u09c7\u09b0 \u0995\u09cb\u09a1 \u0986\u09b0 \u0995\u09be\u0997\u099c\u09c7\u09b0 QR \u0986\u09b0 \u099a\u09b2\u09ac\u09c7 \u09a8\u09be\u0964 \u09a6\u09cb\u0995\u09be\u09a8 \u09ac\u09be \u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09c7\u09b0 \u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a1 \u09a6\u09c7\u0996\u09be\u09ac\u09c7\u09a8\u0964 \u0986\u0997\u09c7 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u099a\u09b2\u09a4\u09c7 \u09a5\u09be\u0995\u09ac\u09c7\u0964",
    )

    fun newCodeDone(code: String) =
        tr("New code: $code", "\u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a1: $code")

    // Who opened the prescription, and when.
    fun opensTitle() = tr("Who opened this prescription", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u0995\u09c7 \u0996\u09c1\u09b2\u09c7\u099b\u09c7")

    fun opensHint() = tr(
        "Opened somewhere you didn't show it? Take a new code: the old code and the paper's QR will open nothing.",
        "\u09af\u09c7\u0996\u09be\u09a8\u09c7 \u09a6\u09c7\u0996\u09be\u09a8\u09a8\u09bf \u09b8\u09c7\u0996\u09be\u09a8\u09c7 \u0996\u09cb\u09b2\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7? \u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a1 \u09a8\u09bf\u09a8: \u0986\u0997\u09c7\u09b0 \u0995\u09cb\u09a1 \u0986\u09b0 \u0995\u09be\u0997\u099c\u09c7\u09b0 QR \u09a6\u09bf\u09af\u09bc\u09c7 \u0986\u09b0 \u0996\u09cb\u09b2\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be\u0964",
    )

    /**
     * Builds one line of the opens list from the name, the kind in brackets, the last day and a
     * count; for kind "lab" and times 3, the English form reads "name (lab) · day · 3 times".
     */
    fun openLine(o: CodeOpen): String {
        // Any kind other than exactly "lab", including an unknown value, is labelled as a
        // pharmacy.
        val kind = if (o.kind == "lab") tr("lab", "\u09b2\u09cd\u09af\u09be\u09ac") else tr("pharmacy", "\u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf")
        // A count of 1 or less shows no count at all, so a single open reads as just the day.
        val times = if (o.times > 1) tr(" \u00b7 ${o.times} times", " \u00b7 ${num(o.times)} \u09ac\u09be\u09b0") else ""
        // The name and the formatted day sit outside tr, so they appear the same whatever tr
        // returns.
        return "${o.name} ($kind) \u00b7 ${Rules.formatDayDhaka(o.lastAt)}$times"
    }

    /** When the new code was taken. */
    fun codeChanged(i: Long) = tr(
        "New code taken on ${Rules.formatDayDhaka(i)}",
        "${Rules.formatDayDhaka(i)}-\u098f \u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a1 \u09a8\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
    )

    fun checkName() = tr(
        "Check the patient's name with the buyer",
        "\u09b0\u09cb\u0997\u09c0\u09b0 \u09a8\u09be\u09ae \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09a8",
    )
}
