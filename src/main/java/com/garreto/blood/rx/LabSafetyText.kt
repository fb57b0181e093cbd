/*
 * Holds the wording for the checks on a prescription's lab rows, each function handing tr an
 * English text followed by its Bangla counterpart. Each text is a function rather than a stored
 * value, so tr runs again on every call and nothing is fixed when the object first loads.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * English and Bangla texts for the checks on the prescription's lab rows.
 */
object LabSafetyText {
    fun suspicious(): String = tr("Too far from what is possible — check the comma or the unit",
            "এত হওয়ার কথা নয় — কমা বা একক দেখে নিন")

    fun notNumber(): String = tr("Not a number — choose high/low yourself", "সংখ্যা নয় — বেশি/কম নিজে বাছুন")

    /**
     * The test name is put into both wordings exactly as passed, so it should already be in the
     * form the reader is meant to see.
     */
    fun unitNeedsRange(test: String): String = tr("$test: you changed the unit — change the normal range too",
            "$test: একক বদলেছেন — স্বাভাবিক মাত্রাও বদলে দিন")

    /**
     * Only the Bangla wording sends the range through num. The English wording shows it exactly as
     * given.
     */
    fun adultHint(range: String): String = tr("Adult: $range", "বড়দের: ${num(range)}")

    fun men(): String = tr("Men", "পুরুষ")

    fun women(): String = tr("Women", "নারী")

    fun valuesTitle(): String = tr("Check these results", "ফলগুলো দেখে নিন")

    fun rangesIntro(): String = tr("If your machine's normal range or unit is different, write it here — the next report form will have it. Where women and men differ, write both. An empty row stays on the standard range.",
            "আপনার মেশিনের স্বাভাবিক মাত্রা বা একক আলাদা হলে এখানে লিখে রাখুন — পরের রিপোর্টের ফর্মে এটাই আসবে। নারী-পুরুষ আলাদা হলে দুটোই লিখুন। খালি ঘর ছকের মাত্রায় থাকে।")

    fun sexAsk(): String = tr("The prescription has no sex — choose it for the right range",
            "প্রেসক্রিপশনে নারী/পুরুষ লেখা নেই — সঠিক মাত্রার জন্য বাছুন")

    fun sexHint(): String = tr("Choose the sex above", "ওপরে নারী/পুরুষ বাছুন")

    /**
     * Keep this wording in line with how the screen treats patients under 18.
     */
    fun childNote(): String = tr("The patient is under 18. The adult ranges are only shown beside the rows; high/low is not marked from them. Write the child's range if you know it.",
            "রোগীর বয়স ১৮-র কম। বড়দের মাত্রা শুধু পাশে লেখা থাকে, তা দেখে বেশি/কম বসে না। শিশুর মাত্রা জানলে নিজে লিখুন।")

    fun keepSub(): String = tr("The next report form will have these. A range that differs for women and men changes only for this patient's sex.",
            "পরের রিপোর্টে এটাই আসবে। নারী-পুরুষ আলাদা মাত্রা হলে শুধু এই রোগীর দিকের মাত্রা বদলাবে।")

    fun backToFix(): String = tr("Go back and fix", "ফিরে গিয়ে ঠিক করুন")

    fun myUnit(): String = tr("My unit", "আমার একক")
}
