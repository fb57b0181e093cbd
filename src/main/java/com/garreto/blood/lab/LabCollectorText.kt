package com.garreto.blood.lab

import com.garreto.blood.core.Features
import com.garreto.blood.core.tr
import com.garreto.blood.rx.LabOrder

/**
 * English and Bengali strings for the lab collector screens.
 */
object LabCollectorText {

    fun whoCollects() = tr("Who collects", "কে আনবেন")
    fun nobody() = tr("Nobody chosen", "কাউকে বাছা হয়নি")
    fun collects(n: String) = tr("Collects: $n", "নমুনা আনবেন: $n")
    fun collectedBy(n: String) = tr("Collected by $n", "নমুনা এনেছেন: $n")
    fun call() = tr("Call", "কল করুন")
    fun told(n: String) = tr("$n was told", "$n-কে জানানো হয়েছে")

    fun openMap() = tr("Open the map", "ম্যাপে দেখুন")

    fun sampleTaken() = tr("Sample taken", "নমুনা নিয়েছি")
    fun takenAt(dt: String) = tr("Sample taken · $dt", "নমুনা নেওয়া হয়েছে · $dt")
    fun sampleTakenAsk() = tr("Sample taken?", "নমুনা নিয়েছেন?")
    fun sampleTakenText() = tr("After this the address and phone are no longer shown.",
            "এরপর ঠিকানা আর ফোন আর দেখা যাবে না।")
    fun saved() = tr("Saved", "সেভ হয়েছে")
    fun cancel() = tr("Cancel", "বাতিল")
    fun takenOff() = tr("Taken off", "সরানো হয়েছে")
    fun time(t: String) = tr("Time: $t", "সময়: $t")
    fun noNeed() = tr("No need to collect this any more", "এই নমুনা আর আনতে হবে না")

    fun emptyToday() = tr("No home samples today", "আজ কোনো বাসার নমুনা নেই")
    fun emptyAhead() = tr("No home samples coming", "সামনে কোনো বাসার নমুনা নেই")
    /**
     * The day count is written into both strings, with Bengali digits in the second, so a
     * different window needs both edited.
     */
    fun emptyDone() = tr("Nothing finished in the last 30 days", "গত ৩০ দিনে শেষ হওয়া কিছু নেই")

    /**
     * One line naming who collects the sample, or who already collected it.
     * Null when the order has no collector, the feature is off or the
     * collector's name is blank.
     */
    fun line(o: LabOrder): String? {
        val c = o.collector ?: return null
        // The flag is read on every call, not cached here.
        if (!Features.on("lab_collectors")) return null
        // A blank name gives no line at all rather than "Collects: " with nothing after it.
        if (c.name.isBlank()) return null
        return when {
            // A recorded collection time takes precedence, so the wording switches to the past
            // tense once the sample is taken.
            c.collectedAt != null -> collectedBy(c.name)
            else -> collects(c.name)
        }
    }
}
