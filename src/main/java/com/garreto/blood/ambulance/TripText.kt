/*
 * Builds the trip history screen's display strings, each passing an English and a Bangla text to
 * tr; counts in the Bangla texts go through num.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

object TripText {
    fun allCars() = tr("All cars", "সব গাড়ি")
    /**
     * A null driver name falls back to the "You" text, so driver(null) gives "Driver: You" in
     * English.
     */
    fun driver(s: String?) = tr("Driver: ", "চালক: ") + (s ?: tr("You", "আপনি"))
    /**
     * The English text interpolates the raw Int, while only the Bangla text formats it through
     * num.
     */
    fun driverMonth(i: Int) = tr("Your trips this month: $i", "এই মাসে আপনার ${num(i)}টা ট্রিপ")
    fun fare(i: Int) = tr("Fare ", "ভাড়া ") + taka(i)
    fun month(i: Int) = tr("$i trips this month", "এই মাসে ${num(i)}টা ট্রিপ")
    fun none() = tr("No earlier trips", "আগের কোনো ট্রিপ নেই")
    fun note() = tr("24 hours after a trip the patient's name, phone and address are removed; only the area stays.",
        "ট্রিপের ২৪ ঘণ্টা পরে রোগীর নাম, ফোন আর ঠিকানা মুছে যায় — শুধু এলাকা থাকে।")
    /**
     * The total is appended after " · " only when d is non-null, formatted by InvoiceText.money
     * using isBangla().
     */
    fun receipt(no: String, d: Double?) = tr("Receipt ", "রসিদ ") + no + (d?.let { " · " + InvoiceText.money(it, isBangla()) } ?: "")
    fun receiptGiven() = tr("Receipt given", "রসিদ দেওয়া হয়েছে")
    fun search() = tr("Search area, driver or receipt number", "এলাকা, চালক বা রসিদ নম্বর খুঁজুন")
    fun title() = tr("Trip history", "ট্রিপের ইতিহাস")
}
