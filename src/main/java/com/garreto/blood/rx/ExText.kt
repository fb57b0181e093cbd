/*
 * Every function here wraps one English and one Bangla text in tr, and numbers in the Bangla text
 * go through num. None of the functions keeps any state, so they can be called in any order.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** The texts of the exercise screens, in English and Bangla. */
object ExText {
    fun heading(): String = tr("Exercises", "ব্যায়াম")

    /**
     * The Bangla text puts max before n to suit its word order; with n = 2 and max = 5 the English
     * reads "2 of 5".
     */
    fun count(n: Int, max: Int): String =
        tr("$n of $max", "${num(max)}টার ${num(n)}টা")

    /**
     * Blank parts are filtered out before joining, so a blank doctorName leaves "Physiotherapist ·
     * " plus the day, with no empty slot.
     */
    fun byLine(rx: Rx): String = listOf(
        rx.doctorName,
        tr("Physiotherapist", "ফিজিওথেরাপিস্ট"),
        RxTplText.day(rx.createdAt),
    ).filter { it.isNotBlank() }
        .joinToString(" · ")

    fun library(): String = tr("Pick from my photos", "আমার ছবি থেকে বেছে নিন")
    fun libraryNote(): String =
        tr(
            "The photos are yours only. Only the patient you give them to sees them.",
            "ছবিগুলো শুধু আপনার। যে রোগীকে দেবেন, তিনিই দেখবেন।",
        )

    fun check(): String = tr("Check the exercises", "ব্যায়ামগুলো দেখে নিন")
    fun add(): String = tr("Add exercise", "ব্যায়াম যোগ করুন")
    fun addPhoto(): String = tr("Add a new photo", "নতুন ছবি যোগ করুন")
    fun photo(): String = tr("Exercise photo", "ব্যায়ামের ছবি")

    /**
     * Each language gets its own suffix; with done false nothing is added, so position 3 reads
     * "Photo 3".
     */
    fun photoN(position: Int, done: Boolean): String {
        val suffix = if (done) ", chosen" else ""
        val bnSuffix = if (done) ", বেছে নেওয়া" else ""
        return tr("Photo $position$suffix", "ছবি ${num(position)}$bnSuffix")
    }

    /**
     * name is put into both texts as given, without passing through num.
     */
    fun big(name: String): String = tr("See the photo larger: $name", "ছবি বড় করে দেখুন: $name")
    fun remove(): String = tr("Remove the exercise", "ব্যায়ামটা সরান")
    fun deletePhoto(): String = tr("Delete the photo", "ছবিটা মুছুন")
    fun deleteAsk(): String = tr("Delete the photo?", "ছবিটা মুছবেন?")
    fun deleteText(): String =
        tr("It can't be brought back.", "মুছলে আর ফেরানো যাবে না।")

    fun sets(): String = tr("Sets", "সেট")
    fun reps(): String = tr("Reps", "বার")
    fun perDay(): String = tr("Times a day", "দিনে কতবার")
    fun note(): String = tr("Note", "নোট")
    fun name(): String = tr("Name", "নাম")
    fun needName(): String = tr("Write the exercise's name", "ব্যায়ামের নাম লিখুন")

    fun orAdvice(): String =
        tr("Write advice or add an exercise", "পরামর্শ লিখুন বা ব্যায়াম যোগ করুন")
}
