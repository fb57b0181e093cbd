/*
 * Builds the rating strings shown to a driver, each choosing its English or Bangla text through
 * tr.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.work.info.ReviewsApi

// Texts for a driver's ratings, in English and Bangla.
object DriverRatingText {
    fun avg(a: DriverAvg): String = tr("Rating: ", "রেটিং: ") + ReviewsApi.avgText(a.rating) + " (" + num(a.count) + ")"
    /**
     * English prints n's plain digits and only the Bangla form goes through num, whereas avg
     * passes the count through num in both languages.
     */
    fun count(n: Int): String = tr(n.toString() + " ratings", num(n) + "জন রেটিং দি\u09af\u09bcেছেন")
    fun more(): String = tr("More", "আরও")
    fun none(): String = tr("No ratings yet", "এখনো কোনো রেটিং নেই")
    fun note(): String = tr("Patients rate after a trip you drove. You see the month only, never who rated.",
        "আপনার চালানো ট্রিপের পর রোগীরা রেটিং দেন। শুধু মাস দেখা যা\u09af\u09bc, কে দি\u09af\u09bcেছেন কখনো ন\u09af\u09bc।")
}
