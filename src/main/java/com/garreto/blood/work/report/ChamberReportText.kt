/*
 * Returns the labels of the chamber report as English or Bangla strings. Each label is built
 * through tr() when it is called, so it follows the language in effect at that moment. Counts go
 * through num() only in the Bangla texts; the English texts use plain digits. assistLine() builds
 * one assistant's line from up to two parts joined by " · ".
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** The words of the chamber report, in English or Bangla. Counts and minutes go through num(). */
object ChamberReportText {
    fun served(): String = tr("Said they got the service", "সেবা পেয়েছি বলেছেন")
    fun talked(): String = tr("Talked", "কলে কথা")
    fun video(): String = tr("Video calls", "ভিডিও কল")
    fun videoTalked(): String = tr("Talked on video", "ভিডিও কলে কথা")

    fun calls(): String = tr("In-app calls", "অ্যাপে কল")
    fun phoneCalls(): String = tr("Calls from the app", "অ্যাপ থেকে ফোন")
    fun byHour(): String = tr("Calls by the hour of the day", "দিনের কোন ঘণ্টায় বেশি ফোন")
    /**
     * This has the same English text as phoneDaily(); only the Bangla wording tells the two apart.
     */
    fun callsDaily(): String = tr("Calls, day by day", "দিনে দিনে কল")
    fun phoneDaily(): String = tr("Calls, day by day", "দিনে দিনে ফোন")
    fun assistCalled(): String = tr("Patients called by assistants", "সহকারীর ডাকা রোগী")
    fun assistFees(): String = tr("Fees taken by assistants", "সহকারীর নেওয়া ফি")

    fun noName(): String = tr("No name", "নাম নেই")
    fun answered(): String = tr("Answered", "ধরা হয়েছে")
    fun rating(): String = tr("Average rating", "গড় রেটিং")
    /**
     * The Long is shown as it is in English, but in Bangla it is turned into a string and passed
     * through num().
     */
    fun minutes(min: Long): String = tr("$min min", num(min.toString()) + " মিনিট")

    fun noAssistants(): String = tr("No assistants", "কোনো সহকারী নেই")
    fun byAssistant(): String = tr("By assistant", "সহকারী ধরে")
    fun former(): String = tr("Former assistant", "আগের সহকারী")

    /** How one assistant reads on a line: fees taken, when known, and patients called. */
    fun assistLine(fees: Int?, patients: Int): String {
        // listOfNotNull drops the fee part when fees is null, so the line shows only the patients
        // called. For example, fees 3 and patients 5 give "3 fees · called 5", and null fees give
        // "called 5".
        val bits = listOfNotNull(
            fees?.let { tr("$it fees", num(it) + "টা ফি") },
            tr("called $patients", num(patients) + " জনকে ডেকেছেন"))
        return bits.joinToString(" · ")
    }
}
