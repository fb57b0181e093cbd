/*
 * Builds the English and Bengali labels, prompts and summary lines for the days-off and
 * special-hours settings screens. Each function passes an English and a Bengali text to tr. Most
 * return fixed text. The functions range, line and hoursOf format a DayRange from its day numbers
 * and opening times using Rules.formatDate and Weekdays.time. Because line calls both range and
 * hoursOf, all summaries share one date and time format.
 */
package com.garreto.blood.work.settings

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

object DayRangeText {
    fun daysTitle() = tr("Days off", "ছুটির দিন")

    /**
     * Only the exact value "lab" gets the wording about patients and test requests. Any other
     * kind, including an unknown or misspelled one, gets the general wording about bookings and
     * orders.
     */
    fun daysNote(kind: String): String = if (kind == "lab") {
        tr("Closed on these days: patients see it as closed, and no new test requests come. It opens by itself after.",
           "এই দিনগুলোতে বন্ধ: রোগীরা \"বন্ধ\" দেখেন, নতুন পরীক্ষার অনুরোধ আসে না। পরে নিজে খোলে।")
    } else {
        tr("Closed on these days: people see it as closed, and it takes no bookings or orders. It opens by itself after.",
           "এই দিনগুলোতে বন্ধ: তালিকায় \"বন্ধ\" দেখায়, বুকিং বা অর্ডার নেয় না। পরে নিজে খোলে।")
    }

    fun daysNone() = tr("No days off ahead", "সামনে কোনো ছুটি নেই")
    fun addDays() = tr("Add days off", "ছুটি যোগ করুন")
    fun editDays() = tr("Change the days off", "ছুটি বদলান")
    fun first() = tr("First day", "প্রথম দিন")
    fun last() = tr("Last day", "শেষ দিন")
    fun note() = tr("Note for patients (optional)", "রোগীদের জন্য কথা (না দিলেও চলে)")
    fun saved() = tr("Saved", "সেভ হয়েছে")
    fun removed() = tr("Removed", "সরানো হয়েছে")
    fun pickBoth() = tr("Pick the first and the last day", "প্রথম আর শেষ দিন বাছুন")
    fun remove() = tr("Remove", "সরান")
    fun removeAsk() = tr("Remove these days?", "এই দিনগুলো সরাবেন?")
    fun now() = tr("Now", "এখন চলছে")
    /**
     * The limit goes into the English text as plain Kotlin interpolation, but into the Bengali
     * text through num. For max = 14, the English reads "Up to 14 days at a time".
     */
    fun span(max: Int) = tr("Up to $max days at a time", "একবারে সর্বোচ্চ ${num(max)} দিন")
    fun endNow() = tr("End it now", "এখনই শেষ করুন")
    fun endAsk() = tr("It ends now: from today the normal days and hours are back.",
                     "এখনই শেষ হবে: আজ থেকেই আগের নিয়ম।")

    /** "25 May to 27 May", or just the one day. */
    fun range(fromDay: Long, toDay: Long): String =
        if (fromDay == toDay) Rules.formatDate(fromDay)
        else tr("${Rules.formatDate(fromDay)} to ${Rules.formatDate(toDay)}",
                "${Rules.formatDate(fromDay)} থেকে ${Rules.formatDate(toDay)}")

    /** "25 May to 27 May · 24 hours · note", leaving out the blank parts. */
    fun line(r: DayRange, withHours: Boolean): String = listOf(
        range(r.fromDay, r.toDay),
        if (withHours) hoursOf(r) else "",
        r.note
    ).filter { it.isNotBlank() }.joinToString(" · ")

    // Special hours.

    fun specialTitle() = tr("Hours for some days", "কিছুদিনের আলাদা সময়")
    fun specialNone() = tr("No other hours ahead", "সামনে আলাদা কোনো সময় নেই")
    fun specialNote() = tr(
        "Other hours for a few days (Ramadan, for example). After the last day the normal hours come back by themselves.",
        "কিছুদিনের জন্য অন্য সময় (যেমন রমজান)। শেষ দিনের পর নিজে আগের সময়ে ফেরে।")
    fun addSpecial() = tr("Add other hours", "আলাদা সময় দিন")
    fun editSpecial() = tr("Change these hours", "সময় বদলান")
    fun removeSpecialAsk() = tr("Remove these hours?", "এই আলাদা সময় সরাবেন?")
    fun open24() = tr("Open 24 hours", "২৪ ঘণ্টা খোলা")
    fun bothTimes() = tr("Pick both the opening and the closing time", "খোলা আর বন্ধের সময় দুটোই দিন")
    fun hours24() = tr("24 hours", "২৪ ঘণ্টা")
    /**
     * open24 takes priority over the two times, so openAt and closeAt are ignored whenever it is
     * true. Otherwise both times go through Weekdays.time and are joined by an en dash.
     */
    fun hoursOf(r: DayRange) = if (r.open24) hours24() else "${Weekdays.time(r.openAt)} – ${Weekdays.time(r.closeAt)}"
}
