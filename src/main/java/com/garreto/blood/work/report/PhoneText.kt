/*
 * Labels for a report on calls made from the app, callers, page views and ratings. Each function
 * except stars passes tr an English and a Bengali wording.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.tr
import com.garreto.blood.work.info.ReviewsApi

object PhoneText {
    fun calls(): String = tr("Calls from the app", "অ্যাপ থেকে ফোন")
    fun callers(): String = tr("People who called", "যতজন ফোন করেছেন")
    fun views(): String = tr("Page views", "পাতা দেখা হয়েছে")
    fun rating(): String = tr("Average rating", "গড় রেটিং")
    fun byCar(): String = tr("By car", "গাড়ি ধরে")
    fun repeatCallers(): String = tr("Called before", "আগেও করেছেন")
    fun newCallers(): String = tr("First time", "প্রথমবার")
    /**
     * Formats the average with ReviewsApi.avgText and appends a star sign, without going through
     * tr.
     */
    fun stars(avg: Double): String = ReviewsApi.avgText(avg) + " ★"
    fun perDay(): String = tr("Calls, day by day", "দিনে দিনে ফোন")
}
