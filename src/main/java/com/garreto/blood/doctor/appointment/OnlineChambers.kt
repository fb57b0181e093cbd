package com.garreto.blood.doctor.appointment

import com.garreto.blood.account.DemoLogin
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Chamber
import java.util.regex.Pattern

/**
 * Rules behind an online chamber ("ভিডিও পরামর্শ"): checks on its bKash
 * number, fee and note, and moving a chamber between online and in person.
 */
object OnlineChambers {

    /** The display name given to an online chamber. */
    const val NAME_EN = "Online video consultation"
    const val NAME_BN = "অনলাইন ভিডিও পরামর্শ"

    /** Longest allowed chamber note. */
    const val NOTE_MAX = 200

    /** Checks a bKash number the doctor types, after cleaning it. */
    fun bkashOk(raw: String, demo: Boolean = DemoLogin.isDemo(AuthRepository.currentUid)): Boolean =
        Rules.isMobile(cleanNumber(raw), demo)

    /** Maps Bengali digits to ASCII, keeps only digits and '+', at most 14 characters. */
    fun cleanNumber(raw: String): String =
        cleanDigits(raw).filter { it.isDigit() || it == '+' }.take(14)

    /**
     * What is wrong with an online chamber, or null if nothing is (or the
     * chamber isn't online).
     */
    fun problem(c: Chamber, demo: Boolean = DemoLogin.isDemo(AuthRepository.currentUid)): String? {
        // An in-person chamber returns before any check, so it never gets a bKash, fee or note
        // error here.
        if (!c.online) return null
        // Patients send a paid chamber's fee by bKash.
        // A free online consultation needs no bKash at all.
        if (!c.noFee && c.bkashNumber.isBlank())
            return tr(
                "Enter the bKash number patients send the fee to",
                "রোগীরা যে bKash নম্বরে ফি পাঠাবে, সেটা দিন",
            )
        // A free chamber may still carry a bKash number. If one is entered, it must pass the same
        // check as a paid one.
        if (c.bkashNumber.isNotBlank() && !bkashOk(c.bkashNumber, demo))
            return tr(
                "Enter a valid bKash number (01XXXXXXXXX)",
                "সঠিক bKash নম্বর দিন (01XXXXXXXXX)",
            )
        // A paid chamber needs a nonzero fee.
        if (!c.noFee && !hasAmount(c.fee))
            return tr(
                "Write the online chamber's fee (taka)",
                "অনলাইন চেম্বারের ফি লিখুন (টাকা)",
            )
        if (c.note.length > NOTE_MAX)
            return tr(
                "Keep the note within $NOTE_MAX letters",
                "নোট ${num(NOTE_MAX)} অক্ষরের মধ্যে রাখুন",
            )
        // Checks run in a fixed order and only the first failure is returned, so the doctor sees
        // one problem at a time.
        if (hasPhone(c.note)) return NOTE_PHONE
        return null
    }

    /**
     * A long run of digits in the free-text chamber note reads like a phone
     * number. Spaces / dashes / dots / brackets between digits are stripped
     * first, so a number written "017 1212 3456" still counts.
     */
    fun hasPhone(text: String): Boolean {
        // Bengali digits are mapped first, so a number typed in Bengali script is also caught.
        // Separators are removed only between two digits: "017-1212-3456" becomes "01712123456",
        // 11 digits.
        val collapsed = cleanDigits(text)
            .replace(Regex("(?<=\\d)[\\s.\\-()]+(?=\\d)"), "")
        // Ten or more digits in a row count as a phone number, so shorter figures such as a fee or
        // a time pass.
        return Regex("\\d{10,}").containsMatchIn(collapsed)
    }

    /** A nonzero digit anywhere in the fee reads as an amount. */
    fun hasAmount(fee: String): Boolean = cleanDigits(fee).any { it.isDigit() && it != '0' }

    /** Maps Bengali digits to ASCII ones. */
    private fun cleanDigits(s: String): String =
        s.map { c -> if (c.code in 0x09E6..0x09EF) ('0' - 0x09E6 + c.code) else c }
            .joinToString("")

    /**
     * A getter, so the message is built on every read rather than fixed once.
     */
    val NOTE_PHONE: String
        get() = tr(
            "The note can't have a phone or bKash number",
            "নোটে ফোন বা বিকাশ নম্বর লেখা যাবে না",
        )

    // ---------- doctor moves a chamber ----------

    /** A bKash number is entered that differs from the saved one. */
    fun bkashNew(c: Chamber) =
        c.online && c.bkashNumber.isNotBlank() && cleanNumber(c.bkashNumber) != cleanNumber(c.bkashSaved)

    /** A saved bKash number has been edited to a different one. */
    fun bkashChanged(c: Chamber) =
        c.online && c.bkashSaved.isNotBlank() && cleanNumber(c.bkashNumber) != cleanNumber(c.bkashSaved)

    /** Turns the chamber into an in-person one and clears its bKash numbers. */
    fun toInPerson(c: Chamber) = c.copy(mode = "in_person", bkashNumber = "", bkashSaved = "")

    /** Turns the chamber into an online one under the reserved name, clearing its place details. */
    fun toOnline(c: Chamber) = c.copy(
        hospitalId = null,
        hospitalName = NAME_EN,
        hospitalNameBn = NAME_BN,
        address = "",
        custom = false,
        serialPhone = "",
        mode = "online",
    )
}
