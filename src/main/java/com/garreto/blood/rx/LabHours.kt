package com.garreto.blood.rx

import com.garreto.blood.core.tr
import java.util.Locale

/**
 * Lab hours — parsing, validation and Bangla rendering, kept in one place.
 * Times are stored as 24-hour "HH:MM".
 */
object LabHours {
    private const val BN = "০১২৩৪৫৬৭৮৯"

    /** 24-hour clock, zero-padded both sides — "08:00" yes, "8:00" no, "24:00" no. */
    private val TIME = Regex("^([01]\\d|2[0-3]):[0-5]\\d$")

    /** "Open 24 hours" in Bangla or English, or "24/7". */
    private val H24 = Regex("(24\\s*(ঘণ্টা|ঘন্টা|hours?|hrs?|h\\b)|24\\s*/\\s*7)", RegexOption.IGNORE_CASE)

    /** 24-hour clock — "08:00", "14.30". */
    private val CLOCK = Regex(
        "(?<![\\d:.])([01]?\\d|2[0-3])[:.]([0-5]\\d)(?!\\s*(টা|am|pm|a\\.m|p\\.m))",
        RegexOption.IGNORE_CASE,
    )

    /** 12-hour clock with am/pm — "08:00 AM", "8 pm". */
    private val AMPM = Regex(
        "(?<![\\d:.])(1[0-2]|0?[1-9])(?:[:.]([0-5]\\d))?\\s*(am|pm|a\\.m\\.?|p\\.m\\.?)",
        RegexOption.IGNORE_CASE,
    )

    /** Bangla time words — "সকাল ৮টা", "বিকেল ৪:৩০", "দুপুর ১২টা". */
    private val BANGLA = Regex("(ভোর|সকাল|দুপুর|বিকাল|বিকেল|সন্ধ্যা|রাত)\\s*(1[0-2]|0?[1-9])(?:[:.]([0-5]\\d))?")

    fun valid(t: String) = TIME.matches(t)

    /**
     * Snap a Bangla time word to its time of day, so "সকাল ৮" (8am) is not read
     * as 20:00.
     *
     * @param h the hour written on the slip
     * @return the 24-hour hour
     */
    private fun banglaHour(word: String, h: Int) = when (word) {
        "ভোর", "সকাল" -> h
        "দুপুর" -> if (h == 12 || h == 11) h else h + 12
        "বিকাল", "বিকেল", "সন্ধ্যা" -> if (h == 12) 12 else h + 12
        // রাত and any other word
        else -> if (h == 12) 0 else if (h >= 6) h + 12 else h
    }

    /** A parsed opening window — 24-hour "HH:MM" values, not rendered text. */
    data class Value(val open24: Boolean, val openAt: String, val closeAt: String)

    /**
     * Replaces Latin digits with Bangla digits.
     *
     * @param s Latin-digit text
     */
    private fun bn(s: String) = s.map { c -> if (c in '0'..'9') BN[c - '0'] else c }.joinToString("")

    private fun hhmm(h: Int, m: Int) =
        "%02d:%02d".format(Locale.US, h % 24, m)

    /** A 24-hour "HH:MM" stored time, rendered as Bangla text with no Latin digit. */
    fun bnTime(t: String): String {
        val parts = t.split(":")
        // Throws if the part before ":" is not a number; text() only passes valid times.
        val h = parts[0].toInt()
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        // Hours 0-4 and 20-23 are রাত, so "20:00" renders as "রাত ৮:০০".
        val ap = when {
            h >= 5 && h < 12 -> "সকাল"
            h in 12..14 -> "দুপুর"
            h in 15..17 -> "বিকাল"
            h in 18..19 -> "সন্ধ্যা"
            else -> "রাত"
        }
        // Hours 0 and 12 both show as ১২.
        val h12 = h % 12
        return "$ap ${bn((if (h12 == 0) 12 else h12).toString())}:${bn(m.toString().padStart(2, '0'))}"
    }

    /**
     * The hours window — both times present and not the same time, unless the
     * lab is open 24 hours. Returns the message to show, or null when valid.
     *
     * @param all24 whether the lab is open 24 hours a day
     * @param openAt 24-hour "HH:MM" opening time, or empty
     * @param closeAt 24-hour "HH:MM" closing time, or empty
     */
    fun error(all24: Boolean, openAt: String, closeAt: String): String? {
        if (all24) return null
        // One time without the other is an error; both empty is not.
        if (openAt.isBlank() && closeAt.isBlank()) return null // hours are optional
        val complete = valid(openAt) && valid(closeAt)
        if (!complete) {
            return tr(
                "Pick both the opening and the closing time",
                "খোলা আর বন্ধের সময় দুটোই দিন",
            )
        }
        // Only equal times are rejected, so a close earlier than the open, like "20:00" to
        // "08:00", passes.
        if (openAt == closeAt) {
            return tr(
                "Opening and closing can't be the same time",
                "খোলা আর বন্ধের সময় একই হতে পারে না",
            )
        }
        return null
    }

    /**
     * The structured window for a lab. A record without the structured fields
     * (open24 == null) falls back to parsing the free-text hours; a record whose
     * fields say "open 24 hours" stays 24-hour whatever its free text says.
     */
    fun of(l: Lab?): Value? {
        if (l == null) return null
        if (l.open24 == true) return Value(true, "", "")
        // Structured fields that don't both parse as "HH:MM" fall back to the free text.
        if (l.open24 == false && valid(l.openAt) && valid(l.closeAt)) {
            return Value(false, l.openAt, l.closeAt)
        }
        return parse(l.hours)
    }

    /**
     * Read structured hours out of free text. Recognises "24 ঘণ্টা" /
     * "24/7" / "24 hours" as open-all-day, otherwise finds an opening and a
     * closing time in 24-hour, 12-hour-am/pm or Bangla form. Returns null when
     * there are not two distinct times.
     *
     * @param s raw hours text
     */
    fun parse(s: String?): Value? {
        if (s.isNullOrBlank()) return null
        // Bangla digits become Latin first, because the patterns only match digits 0-9.
        val t = s.map { c -> val i = BN.indexOf(c); if (i >= 0) ('0' + i) else c }.joinToString("")

        // Checked before any times, so "24 hours, 8am-8pm" still counts as open all day.
        if (H24.containsMatchIn(t)) return Value(true, "", "")

        data class E(val at: Int, val time: String)
        val hits = mutableListOf<E>()

        // Bangla words first, so the digit after them is read against the period.
        for (b in BANGLA.findAll(t)) {
            val h = b.groupValues[2].toInt()
            hits += E(b.range.first, hhmm(banglaHour(b.groupValues[1], h), b.groupValues[3].ifEmpty { "0" }.toInt()))
        }
        for (m in AMPM.findAll(t)) {
            val h = m.groupValues[1].toInt()
            val isPm = m.groupValues[3].lowercase().startsWith("p")
            hits += E(
                m.range.first,
                hhmm(if (isPm) (h % 12) + 12 else h % 12, m.groupValues[2].ifEmpty { "0" }.toInt()),
            )
        }
        val spans = BANGLA.findAll(t).map { it.range }.toList() + AMPM.findAll(t).map { it.range }.toList()
        for (m in CLOCK.findAll(t)) {
            // A time already matched in Bangla or am/pm form keeps that reading.
            val dup = spans.any { m.range.first in it }
            if (dup) continue
            hits += E(m.range.first, hhmm(m.groupValues[1].toInt(), m.groupValues[2].toInt()))
        }

        // The first two times in text order are the opening and the closing time; any later ones
        // are ignored.
        val times = hits.sortedBy { it.at }.distinctBy { it.at }.take(2).map { it.time }
        if (times.size < 2 || times[0] == times[1]) return null
        return Value(false, times[0], times[1])
    }

    /** A stored window rendered as Bangla text — "সকাল ৮:০০ – রাত ৮:০০", or the 24h note. */
    fun text(v: Value?): String = when {
        v == null -> ""
        v.open24 -> "২৪ ঘণ্টা খোলা"
        valid(v.openAt) && valid(v.closeAt) -> bnTime(v.openAt) + " – " + bnTime(v.closeAt)
        else -> ""
    }
}
