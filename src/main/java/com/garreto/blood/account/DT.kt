/*
 * Builds the texts for an account-deletion screen from a DeletePreview's counts and amounts, plus
 * fixed notices that take no input. Almost every method hands two variants of one message to tr
 * and returns what tr gives back. Counts placed in the second variant go through num first, while
 * the first variant embeds them as they are. Money goes through taka, which owedPayer and
 * owedTotal share, so rounding and decimal display match between the per-payer lines and the
 * total. The object keeps no state, so its methods can be called in any order and any number of
 * times.
 */
package com.garreto.blood.account

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Texts shown when an account is deleted: what closes right away, money still
 * owed to patients, unsent data on this phone, and how the deletion can be cancelled.
 */
object DT {

    /** What closes right away, named per category, only non-zero. */
    fun closes(p: DeletePreview): List<String> {
        // A new list is built on each call and filled in the order of the checks below, so that
        // order is the order the lines come out in. A preview with every count at zero or below
        // gives an empty list, not null.
        val out = mutableListOf<String>()
        // Each check is strictly greater than zero, so a zero or negative count adds no line. For
        // example, bloodRequests = 3 adds one line containing 3, while bloodRequests = 0 adds
        // nothing for this category.
        if (p.bloodRequests > 0) out += tr(
            "${p.bloodRequests} open blood request(s) close now; donors who agreed are told.",
            "${num(p.bloodRequests)}\u099f\u09be \u0996\u09cb\u09b2\u09be \u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u098f\u0996\u09a8\u0987 \u09ac\u09a8\u09cd\u09a7 \u09b9\u09ac\u09c7, \u09b0\u09be\u099c\u09bf \u09a1\u09cb\u09a8\u09be\u09b0\u09b0\u09be \u0996\u09ac\u09b0 \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
        )
        // Bookings get a line here, but hasBusinessWork does not test them. A preview whose only
        // non-zero count is bookings therefore gives a one-line list while hasBusinessWork stays
        // false; the same holds for blood requests.
        if (p.bookings > 0) out += tr(
            "${p.bookings} booking(s) are cancelled; the doctors are told.",
            "${num(p.bookings)}\u099f\u09be \u09ac\u09c1\u0995\u09bf\u0982 \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09ac\u09c7, \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09b0\u09be \u0996\u09ac\u09b0 \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
        )
        // From here through the calls check, the four counts are exactly the ones hasBusinessWork
        // tests. Any of them above zero both adds a line here and makes hasBusinessWork true.
        if (p.appointments > 0) out += tr(
            "${p.appointments} appointment(s) with you are cancelled; the patients are told.",
            "\u0986\u09aa\u09a8\u09be\u09b0 ${num(p.appointments)}\u099f\u09be \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09ac\u09c7, \u09b0\u09cb\u0997\u09c0\u09b0\u09be \u0996\u09ac\u09b0 \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
        )
        if (p.orders > 0) out += tr(
            "${p.orders} medicine order(s) are cancelled; the patients are told.",
            "${num(p.orders)}\u099f\u09be \u0993\u09b7\u09c1\u09a7\u09c7\u09b0 \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09ac\u09c7, \u09b0\u09cb\u0997\u09c0\u09b0\u09be \u0996\u09ac\u09b0 \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
        )
        if (p.labRequests > 0) out += tr(
            "${p.labRequests} lab request(s) are cancelled; the patients are told.",
            "${num(p.labRequests)}\u099f\u09be \u09b2\u09cd\u09af\u09be\u09ac\u09c7\u09b0 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09ac\u09c7, \u09b0\u09cb\u0997\u09c0\u09b0\u09be \u0996\u09ac\u09b0 \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
        )
        // Calls and trips share the single calls count, so one line covers both, whatever mix of
        // the two the count holds.
        if (p.calls > 0) out += tr(
            "${p.calls} ambulance call(s) or trip(s) are closed.",
            "${num(p.calls)}\u099f\u09be \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8\u09c7\u09b0 \u09a1\u09be\u0995 \u09ac\u09be \u099f\u09cd\u09b0\u09bf\u09aa \u09ac\u09a8\u09cd\u09a7 \u09b9\u09ac\u09c7\u0964"
        )
        // The list is returned exactly as built. For example, with bloodRequests = 1 and orders =
        // 2 and every other count at zero, it holds two entries, the blood-request line first and
        // the order line second.
        return out
    }

    /** What was closed stays closed even if the deletion is cancelled later. */
    fun closesNote(): String = tr(
        "If you cancel the deletion later, these stay closed.",
        "\u09aa\u09b0\u09c7 \u09ae\u09cb\u099b\u09be \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09b2\u09c7\u0993 \u098f\u0997\u09c1\u09b2\u09cb \u09ac\u09a8\u09cd\u09a7\u0987 \u09a5\u09be\u0995\u09ac\u09c7\u0964"
    )

    /** Heading for the list of what closes right away. */
    fun closesTitle(): String = tr(
        "Closed right away",
        "\u098f\u0996\u09a8\u0987 \u09af\u09be \u09ac\u09a8\u09cd\u09a7 \u09b9\u09ac\u09c7"
    )

    /** True when the account has open appointments, orders, lab requests or calls. */
    fun hasBusinessWork(p: DeletePreview): Boolean =
        p.appointments > 0 || p.orders > 0 || p.labRequests > 0 || p.calls > 0

    /** The offline data of the account on this device is deleted too. */
    fun offlineGone(): String = tr(
        "The offline data of this account on this phone is deleted too.",
        "\u098f\u0987 \u09ab\u09cb\u09a8\u09c7 \u09b0\u09be\u0996\u09be \u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09a4\u09a5\u09cd\u09af\u0993 \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09ac\u09c7\u0964"
    )

    /** One line per payer: the name (or "A patient" when blank) and the amount in taka. */
    fun owedPayer(name: String, amount: Double): String {
        // ifBlank treats an empty name and a whitespace-only name alike, so both fall back to the
        // substitute text chosen by tr. Any other name is used unchanged, including its own
        // leading or trailing spaces.
        val who = name.ifBlank { tr("A patient", "\u098f\u0995\u099c\u09a8 \u09b0\u09cb\u0997\u09c0") }
        // This line is assembled outside tr, so the same separator and currency prefix appear
        // whichever variant tr picks; only the fallback name and the num step inside taka can
        // vary. For example, an amount of 150.0 puts the text 150 after the prefix.
        return "$who \u2014 \u09f3${taka(amount)}"
    }

    /** Title shown while patients are still owed money. */
    fun owedTitle(): String = tr(
        "You can't delete yet \u2014 you owe patients money",
        "\u098f\u0996\u09a8\u0987 \u09ae\u09cb\u099b\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be \u2014 \u09b0\u09cb\u0997\u09c0\u09a6\u09c7\u09b0 \u099f\u09be\u0995\u09be \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09ac\u09be\u0995\u09bf"
    )

    /** The total owed and the number of payments it covers. */
    fun owedTotal(p: DeletePreview): String = tr(
        "Your business owes \u09f3${taka(p.owedTotal)} to ${p.owedCount} payment(s). " +
            "Settle each one first (send the money back, or the patient confirms), then delete the account.",
        "\u0986\u09aa\u09a8\u09be\u09b0 \u09ac\u09cd\u09af\u09ac\u09b8\u09be ${num(p.owedCount)}\u099f\u09be \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f\u09c7 \u09ae\u09cb\u099f \u09f3${taka(p.owedTotal)} \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09ac\u09be\u0995\u09bf\u0964 \u0986\u0997\u09c7 \u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u09ae\u09bf\u099f\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09a8 (\u099f\u09be\u0995\u09be \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a8, \u09ac\u09be \u09b0\u09cb\u0997\u09c0 \u099c\u09be\u09a8\u09be\u09a8 \u09af\u09c7 \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8), \u09a4\u09be\u09b0\u09aa\u09b0 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09ae\u09c1\u099b\u09c1\u09a8\u0964"
    )

    /** One calm line explaining why these payments come first. */
    fun paidNote(): String = tr(
        "If a patient already paid for any of these, the money must go back to them: " +
            "the account is deleted only once that is settled.",
        "\u098f\u0997\u09c1\u09b2\u09cb\u09b0 \u0995\u09cb\u09a8\u09cb\u099f\u09be\u09af\u09bc \u09b0\u09cb\u0997\u09c0 \u0986\u0997\u09c7 \u099f\u09be\u0995\u09be \u09a6\u09bf\u09af\u09bc\u09c7 \u09a5\u09be\u0995\u09b2\u09c7 \u09b8\u09c7\u099f\u09be \u09a4\u09be\u0981\u0995\u09c7 \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09b9\u09ac\u09c7: \u09a4\u09be \u09ae\u09c7\u099f\u09be\u09a8\u09cb \u09a8\u09be \u09b9\u0993\u09af\u09bc\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u099a\u09c2\u09a1\u09bc\u09be\u09a8\u09cd\u09a4\u09ad\u09be\u09ac\u09c7 \u09ae\u09c1\u099b\u09ac\u09c7 \u09a8\u09be\u0964"
    )

    /** Warning about sales or bills on this phone that are not sent yet. */
    fun unsent(n: Int): String = tr(
        "$n sale(s) or bill(s) on this phone are not sent yet. Connect to the internet " +
            "and wait until they are sent \u2014 they are deleted from this phone with the account.",
        "\u098f\u0987 \u09ab\u09cb\u09a8\u09c7 ${num(n)}\u099f\u09be \u09ac\u09bf\u0995\u09cd\u09b0\u09bf \u09ac\u09be \u09ac\u09bf\u09b2 \u098f\u0996\u09a8\u09cb \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09a8\u09bf\u0964 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f\u09c7 \u09a5\u09c7\u0995\u09c7 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8 \u2014 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u098f\u0997\u09c1\u09b2\u09cb \u098f\u0987 \u09ab\u09cb\u09a8 \u09a5\u09c7\u0995\u09c7\u0993 \u09ae\u09c1\u099b\u09c7 \u09af\u09be\u09ac\u09c7\u0964"
    )

    /** How the deletion can be cancelled within 30 days, and what does not come back. */
    fun recovery(): String = tr(
        "Log in again within 30 days to cancel the deletion \u2014 your profile, listings and data come back. " +
            "What the request already closed does not come back: open blood requests, cancelled bookings, orders and calls. " +
            "After 30 days it is deleted for good \u2014 it cannot be brought back.",
        "\u09e9\u09e6 \u09a6\u09bf\u09a8\u09c7\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u0986\u09ac\u09be\u09b0 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09b2\u09c7 \u09ae\u09cb\u099b\u09be \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09ac\u09c7 \u2014 \u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2, \u09a4\u09be\u09b2\u09bf\u0995\u09be \u0986\u09b0 \u09a4\u09a5\u09cd\u09af \u09ab\u09bf\u09b0\u09ac\u09c7\u0964 " +
            "\u0985\u09a8\u09c1\u09b0\u09cb\u09a7\u09c7\u09b0 \u09b8\u09ae\u09af\u09bc \u09af\u09be \u09ac\u09a8\u09cd\u09a7 \u09b9\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7 \u09a4\u09be \u09ab\u09bf\u09b0\u09ac\u09c7 \u09a8\u09be: \u0996\u09cb\u09b2\u09be \u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f, \u09ac\u09be\u09a4\u09bf\u09b2 \u09ac\u09c1\u0995\u09bf\u0982, \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u0986\u09b0 \u09a1\u09be\u0995\u0964 \u09e9\u09e6 \u09a6\u09bf\u09a8 \u09aa\u09b0 \u099a\u09bf\u09b0\u09a4\u09b0\u09c7 \u09ae\u09c1\u099b\u09c7 \u09af\u09be\u09ac\u09c7 \u2014 \u0986\u09b0 \u09ab\u09c7\u09b0\u09be\u09a8\u09cb \u09af\u09be\u09ac\u09c7 \u09a8\u09be\u0964"
    )

    /** Until the given day, logging in again cancels the deletion. */
    fun untilDay(day: String): String = tr(
        "Until $day: log in again (app or web) and the deletion is cancelled \u2014 " +
            "your profile and listings come back (what was closed stays closed).",
        "$day \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4: \u0986\u09ac\u09be\u09b0 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09b2\u09c7\u0987 (\u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09ac\u09be \u0993\u09af\u09bc\u09c7\u09ac\u09c7) \u09ae\u09cb\u099b\u09be \u09ac\u09be\u09a4\u09bf\u09b2, " +
            "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u0986\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09ab\u09bf\u09b0\u09ac\u09c7 (\u09af\u09be \u09ac\u09a8\u09cd\u09a7 \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u09a4\u09be \u09ac\u09a8\u09cd\u09a7\u0987 \u09a5\u09be\u0995\u09ac\u09c7)\u0964"
    )

    /** Reported content is kept by the team until reviewed, and for 90 days after. */
    fun reportCopy(): String = tr(
        "If someone reported something you wrote, the team keeps a copy until it has looked at it, and for 90 days after.",
        "\u0986\u09aa\u09a8\u09be\u09b0 \u09b2\u09c7\u0996\u09be \u0995\u09bf\u099b\u09c1 \u0995\u09c7\u0989 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0995\u09b0\u09b2\u09c7 \u09a4\u09be\u09b0 \u098f\u0995\u099f\u09be \u0995\u09aa\u09bf \u099f\u09bf\u09ae \u09a6\u09c7\u0996\u09c7 \u09b6\u09c7\u09b7 \u09a8\u09be \u0995\u09b0\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4, \u0986\u09b0 \u09a4\u09be\u09b0\u09aa\u09b0 \u09ef\u09e6 \u09a6\u09bf\u09a8 \u09a5\u09be\u0995\u09c7\u0964"
    )

    /** Rounds to 2 decimals; whole amounts are shown without decimals. */
    fun taka(v: Double): String {
        // Scales to hundredths, rounds to the nearest whole number with Math.round (halves go up
        // toward positive infinity), then scales back. For example, 12.3456 becomes 1234.56, then
        // 1235, then 12.35. Math.round returns 0 for NaN, so NaN ends up shown as 0, and it clamps
        // values beyond the Long range to that range's limit.
        val r = Math.round(v * 100) / 100.0
        // A rounded value equal to its floor has no fraction and is printed through toLong, so
        // 250.0 shows as 250 rather than 250.0. Otherwise Double's own text is used: 12.5 stays
        // 12.5 with no trailing zero, and -2.5 stays -2.5. Fractional values of ten million or
        // more come out in exponent form, e.g. 12345678.5 as 1.23456785E7. Either way the text
        // then goes through num.
        return num(if (r == Math.floor(r)) "${r.toLong()}" else "$r")
    }
}
