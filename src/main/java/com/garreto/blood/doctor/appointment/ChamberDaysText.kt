/*
 * Supplies the calendar screens' labels, each chosen by tr from an English and a Bangla pair; sits
 * turns a chamber's weekday numbers into one short line.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

/** Words for the calendar screens. */
object ChamberDaysText {
    fun chamber() = tr("Chamber", "চেম্বার")
    fun date() = tr("Date", "তারিখ")
    fun closeDay() = tr("Close a day", "দিন বন্ধ করুন")
    fun openDay() = tr("Open it", "খুলে দিন")
    fun hint() = tr("No bookings on a closed day. Up to 60 days ahead.",
        "যে দিন বন্ধ রাখবেন, সেদিন বুকিং নেওয়া হয় না। ৬০ দিন পর্যন্ত আগে থেকে।")
    fun closeAndCancel() = tr("Close and cancel the bookings",
        "বন্ধ করুন, বুকিং বাতিল")
    fun cancel() = tr("Cancel", "বাতিল")
    fun close() = tr("Close", "বন্ধ করুন")
    fun sits(days: List<Int>): String {
        // Filtering Weekdays.ORDER, not the input, lists days in that order and only once each, so
        // [3, 1, 3] yields two names; an empty or unmatched list shows "—".
        val names = Weekdays.ORDER.filter { it in days }
            .joinToString(", ") { Weekdays.short(it) }
        return tr("Sits: ", "বসেন: ") + (names.ifBlank { "—" })
    }
    fun saved() = tr("Saved", "সেভ হয়েছে")
    fun noClosedDays() = tr("No day closed", "কোনো দিন বন্ধ নেই")
}
