package com.garreto.blood.rx

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

/** How a follow-up is worded: "the prescription" / "the advice" / "the notes"
 * for a doctor / physio / psychologist. */
object FollowUpText {

    /** "Write a prescription" / "Write advice" / "Write notes". */
    fun write(type: String): String {
        // Any type other than physio or psychologist is worded as a prescription.
        val (en, bn) = word(type)
        return tr("Write $en", "$bn লিখুন")
    }

    /** "See the earlier prescription" / "the earlier advice" / "the earlier notes". */
    fun seeEarlier(type: String): String {
        val (en, bn) = word(type)
        return tr("See the earlier $en", "আগের $bn দেখুন")
    }

    /** The kind of document to call a follow-up, and its Bangla form: the
     * prescription / the advice / the notes. */
    fun word(type: String): Pair<String, String> = when (type) {
        "physio" -> "advice" to "পরামর্শ"
        "psychologist" -> "notes" to "নোট"
        else -> "prescription" to "প্রেসক্রিপশন"
    }

    /** Who the follow-up is for — "Name (age, gender)". */
    fun who(f: FollowUp): String {
        // Blank age or gender labels become null so listOfNotNull drops them, leaving no empty
        // slot between commas.
        val age = RxText.ageLabel(f.age, null).takeIf { it.isNotBlank() }
        val gender = RxText.gender(f.gender).takeIf { it.isNotBlank() }
        val meta = listOfNotNull(age, gender)
        // A blank name, including whitespace only, falls back to "Patient".
        val name = f.name.ifBlank { tr("Patient", "রোগী") }
        // With both parts dropped the result is just the name, with no empty parentheses;
        // otherwise, for example, "Name (34, female)".
        return if (meta.isEmpty()) name else "$name (${meta.joinToString(", ")})"
    }

    /** Labels for a follow-up's note and booking. */
    fun note(): String = tr("Follow-up note", "ফলো-আপের নোট")
    fun again(l: Long): String = tr("See again: ", "আবার দেখাবেন: ") + Rules.formatDate(l)
    fun booked(l: Long): String = tr("Booked: ", "বুকিং আছে: ") + Rules.formatDate(l)
    fun notBooked(): String = tr("Not booked", "বুকিং করেননি")
    fun call(): String = tr("Call", "ফোন")

    /** The queue band for a follow-up. */
    fun seg(s: String): String = when (s) {
        "week" -> tr("This week", "এই সপ্তাহে")
        "overdue" -> tr("Overdue", "পেরিয়ে গেছে")
        else -> tr("Today", "আজ")
    }

    /** The empty state when there are no follow-ups. */
    fun none(): String = tr("Nobody right now", "এখন কেউ নেই")

    fun loading(): String = tr("Loading…", "লোড হচ্ছে…")
}
