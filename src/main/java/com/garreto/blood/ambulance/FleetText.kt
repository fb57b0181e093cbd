/*
 * Builds the ambulance fleet screen's text, passing each string to tr as an English and a Bengali
 * form. line turns one FleetCar into its row text. For a car that is not off and has a place, it
 * joins ago and driver; otherwise it gives a fixed reason.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

object FleetText {
    fun shareOff() = tr(
        "Sharing location is off",
        "অবস্থান জানানো বন্ধ",
    )
    fun turnOn() = tr("Turn on", "চালু করুন")
    fun note() = tr(
        "Only the last place, up to 2 hours. Patients never see it.",
        "\u09b6\u09c1\u09a7\u09c1 \u09b6\u09c7\u09b7 \u099c\u09be\u09af\u09bc\u0997\u09be, \u09a6\u09c1\u0987 \u0998\u09a3\u09cd\u099f\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4\u0964 \u09b0\u09cb\u0997\u09c0 \u09a6\u09c7\u0996\u09c7\u09a8 \u09a8\u09be\u0964",
    )
    /**
     * Any state other than "free" or "trip", "off" included, gets the not-free label.
     */
    fun state(s: String) = when (s) {
        "free" -> tr("I am free", "খালি আছি")
        "trip" -> tr("On a trip", "ট্রিপে আছি")
        else -> tr("Not free", "খালি নেই")
    }

    fun ago(at: Long, now: Long): String {
        // Whole minutes, truncated and clamped at zero, so a time after now reads as "just now";
        // now - at = 150_000 ms gives 2, "2 min ago".
        val min = ((now - at) / 60_000L).coerceAtLeast(0)
        if (min < 1) return tr("just now", "এইমাত্র")
        if (min < 60) return tr("$min min ago", "${num(min)} মিনিট আগে")
        // Hours truncate and there is no day unit: 119 minutes gives "1 h ago", 3000 minutes gives
        // "50 h ago".
        val hr = min / 60
        return tr("$hr h ago", "${num(hr)} ঘণ্টা আগে")
    }

    /** Who put the place; a null `by` is the user themselves ("you"). */
    fun driver(by: String?) =
        if (by == null) tr("Driver: you", "চালক: আপনি") else tr("Driver: $by", "চালক: $by")

    /** One car:  "<ago> · <driver>", or the reason it shows no place. */
    fun line(c: FleetCar, now: Long): String {
        // An "off" car returns here before placed or at are checked, so its stored place is never
        // shown.
        if (c.state == "off") {
            return tr(
                "Not free — no place shown",
                "\u0996\u09be\u09b2\u09bf \u09a8\u09c7\u0987 \u2014 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09c7\u0996\u09be \u09af\u09be\u09af\u09bc \u09a8\u09be",
            )
        }
        if (!c.placed || c.at == null) {
            return tr(
                "No place yet",
                "\u099c\u09be\u09af\u09bc\u0997\u09be \u098f\u0996\u09a8\u09cb \u0986\u09b8\u09c7\u09a8\u09bf",
            )
        }
        // The check above guarantees at is non-null here.
        return "${ago(c.at, now)} · ${driver(c.byName)}"
    }
}
