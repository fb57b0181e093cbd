/*
 * Supplies the paired English and Bengali wording, each pair handed to tr, for telling a chamber's
 * patients that the doctor is late or not sitting today: booking warnings, close prompts, notice
 * labels and the sent result. countIn reads a count back out of such text. It maps each Bengali
 * digit to a Western one by the code-point gap to '0', so "(৫ জন)" gives 5. Null, digitless or
 * too-long input gives null.
 */
package com.garreto.blood.work

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * English and Bengali wording for the "not sitting today" flow.
 */
internal object NoticeText {

    // ── promise ──────────────────────────────────────────────────────────────────────

    fun bookings(n: Int): String = tr(
        "$n bookings here today.",
        "আজ এই চেম্বারে ${num(n)}টা বুকিং আছে।"
    )

    fun bookingsBody(): String = tr(
        "All bookings will be cancelled and the patients told. Anyone who paid in advance must be paid back.",
        "সব বুকিং বাতিল হবে, রোগীরা খবর পাবেন। কেউ আগে টাকা দিয়ে থাকলে সেটা তাঁকে ফেরত দিতে হবে।"
    )

    fun close(): String = tr("Close", "বন্ধ করুন")
    fun closeAndCancel(): String = tr("Close and cancel the bookings", "বন্ধ করুন, বুকিং বাতিল")
    fun keep(): String = tr("No, keep it", "না, থাক")
    fun button(): String = tr("Tell patients", "রোগীদের জানান")

    // ── tell ─────────────────────────────────────────────────────────────────────────

    fun closeTitle(name: String): String = tr(
        "Not sitting at $name today?",
        "আজ $name-এ বসবেন না?"
    )

    fun closeBody(): String = tr(
        "This chamber stays closed today.",
        "আজ এই চেম্বার বন্ধ থাকবে।"
    )

    fun lead(name: String): String = tr(
        "Tell today's patients at $name",
        "আজ $name-এর রোগীদের জানান"
    )

    /**
     * Maps a notice key to its label. "late30" and "late60" get the delay wording, and any other
     * key, an unknown one included, falls back to the not-sitting wording.
     */
    fun kind(k: String): String = when (k) {
        "late30" -> tr("30 minutes late", "৩০ মিনিট দেরি হবে")
        "late60" -> tr("An hour late", "১ ঘণ্টা দেরি হবে")
        else -> tr("Not sitting today", "আজ বসবেন না")
    }

    fun footnote(): String = tr(
        "Patients booked for today who have not been called yet get it once. Each notice goes once a day.",
        "আজ যাঁদের বুকিং আছে আর এখনো ডাকা হয়নি, তাঁরা একবার খবর পাবেন। প্রতিটা খবর দিনে একবারই যায়।"
    )

    // ── outcome ──────────────────────────────────────────────────────────────────────

    fun sent(n: Int): String = tr("Patients told ($n)", "রোগীদের জানানো হয়েছে (${num(n)} জন)")

    /**
     * Unlike sent, this label carries no count, so countIn finds no number in it and returns null.
     */
    fun told(): String = tr("Already told", "জানানো হয়েছে")

    /** Reads the first number, in Western or Bengali digits, out of [text]. */
    fun countIn(text: String?): Int? =
        Regex("[0-9০-৯]+").find(text.orEmpty())?.value
            ?.map { if (it in '০'..'৯') it - ('০' - '0') else it }
            ?.joinToString("")?.toIntOrNull()
}
