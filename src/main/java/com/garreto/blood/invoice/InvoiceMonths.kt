/*
 * Builds, checks and steps "YYYY-MM" month ids; shift goes through parts to a running month count
 * and back through of.
 */
package com.garreto.blood.invoice

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** "YYYY-MM" মাস id। */
object InvoiceMonths {

    /** এই সময়ের বাস্তব বাংলাদেশ-মাস — '2026-07'. */
    fun current(millis: Long = System.currentTimeMillis()): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"))
        c.timeInMillis = millis
        // Calendar months count from zero, hence the +1.
        return "%04d-%02d".format(Locale.US, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1)
    }

    fun of(year: Int, month: Int): String = "%04d-%02d".format(Locale.US, year, month)

    /** '2026-07' → (2026, 7); অবৈধ ফরম্যাটে null. */
    fun parts(month: String): Pair<Int, Int>? {
        val m = Regex("""^(\d{4})-(\d{2})$""").find(month) ?: return null
        val y = m.groupValues[1].toInt()
        val mo = m.groupValues[2].toInt()
        if (mo !in 1..12) return null
        return y to mo
    }

    /** '2026-01' → -1 মাস = '2025-12'. ভাঙা ইনপুটে পাস-থ্রু। */
    fun shift(month: String, delta: Int): String {
        val (y, mo) = parts(month) ?: return month
        val total = y * 12 + (mo - 1) + delta
        // For '2026-01' with delta -1, total is 24311; floorDiv gives 2025 and floorMod gives 11,
        // plus 1 is 12, so '2025-12'.
        return of(Math.floorDiv(total, 12), Math.floorMod(total, 12) + 1)
    }
}
