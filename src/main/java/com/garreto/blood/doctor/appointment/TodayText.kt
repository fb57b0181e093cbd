/*
 * Gives the English or Bangla text for the doctor's queue of today's patients. Each function
 * returns its wording through tr, so the language is chosen when it is called. A few functions
 * pick their wording from an argument: a connection flag, a queue row with a current-patient flag,
 * a type, or a patient name.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.tr

/** Texts for the doctor's queue of today's patients, in English and Bangla. */
object TodayText {

    fun title(): String = tr("Today's patients", "আজকের রোগী")
    fun tab(): String = tr("Queue", "সিরিয়াল")
    fun none(): String = tr("No serials today", "আজ কোনো সিরিয়াল নেই")
    fun over(): String = tr("Today's serials are over", "আজকের সিরিয়াল শেষ")
    fun notStarted(): String = tr("Queue not started", "সিরিয়াল শুরু হয়নি")
    fun start(): String = tr("Start", "শুরু করুন")
    fun pause(): String = tr("Break", "বিরতি")
    fun resume(): String = tr("Resume", "আবার শুরু")
    fun call(): String = tr("Call", "ডাকুন")
    fun callNow(): String = tr("Call now", "এখনই ডাকুন")
    fun callNext(): String = tr("Call the next one", "পরের জনকে ডাকুন")
    fun callAgain(): String = tr("Call again", "আবার ডাকুন")
    fun atEnd(): String = tr("At the end", "শেষে দেখবেন")
    /**
     * Same English as atEnd; only the Bangla is shorter.
     */
    fun atEndShort(): String = tr("At the end", "শেষে")
    fun nowTitle(): String = tr("Seeing now", "এখন দেখছেন")
    fun nobodyNow(): String = tr("No one now", "এখন কেউ নেই")
    fun waiting(): String = tr("Waiting", "অপেক্ষায়")
    fun seeing(): String = tr("Being seen", "দেখা হচ্ছে")
    fun done(): String = tr("Done", "শেষ")
    fun passed(): String = tr("Missed turn", "পালা পার হয়েছে")
    fun fee(): String = tr("Collect fee", "ফি নিন")
    fun feeTaken(): String = tr("Fee taken", "ফি নেওয়া হয়েছে")
    /**
     * When online is true, the hint says the prescription is written in this pane. Otherwise it
     * only points to the list.
     */
    fun paneHint(online: Boolean): String = if (online) {
        tr("Call a patient — their prescription is written here.", "রোগী ডাকুন — তাঁর প্রেসক্রিপশন এখানেই লিখবেন।")
    } else {
        tr("Call the next patient from the list.", "তালিকা থেকে পরের রোগী ডাকুন।")
    }

    /**
     * The isCurrent flag is checked before the row's state. So a row whose state is "done" still
     * reads "Being seen" while it is current. Any state string not listed here reads "Waiting".
     */
    fun state(r: QueueRow, isCurrent: Boolean): String = when {
        isCurrent -> seeing()
        r.state == "done" -> done()
        r.state == "passed" -> passed()
        r.state == "no_show" -> noShow()
        r.state == "later" -> atEnd()
        else -> waiting()
    }

    fun noShow(): String = tr("Did not come", "আসেননি")
    /**
     * The type string must match exactly. For example, "physio" gives "Write advice", and any type
     * not listed gets the prescription wording.
     */
    fun write(type: String): String = when (type) {
        "physio" -> tr("Write advice", "পরামর্শ লিখুন")
        "psychologist" -> tr("Write notes", "নোট লিখুন")
        "nutritionist" -> tr("Write a diet chart", "ডায়েট চার্ট লিখুন")
        else -> tr("Write a prescription", "প্রেসক্রিপশন লিখুন")
    }
    fun history(): String = tr("Earlier prescriptions", "আগের প্রেসক্রিপশন")

    fun later(): String = tr("Come later", "পরে আসুন")
    fun arrived(): String = tr("Arrived", "এসেছেন")
    fun addWalkin(): String = tr("Walk-in patient", "সরাসরি আসা রোগী")
    fun addWalkinButton(): String = tr("Add walk-in", "সরাসরি আসা রোগী যোগ")
    fun walkin(): String = tr("Walk-in", "সরাসরি")
    fun removeWalkin(): String = tr("Take off the queue", "সারি থেকে সরান")
    /**
     * The name is placed as given into both sentences; the Bangla form adds "-কে" right after it.
     */
    fun removeAsk(name: String): String = tr("Take $name off the queue?", "$name-কে সারি থেকে সরাবেন?")
    fun keep(): String = tr("No, keep it", "না, থাক")
    fun ok(): String = tr("OK", "ঠিক আছে")
}
