package com.garreto.blood.rx

import com.garreto.blood.core.tr

/** Reason codes a prescription cancel may carry, with their display labels. */
object RxCancel {
    /**
     * WRITER_UNVERIFIED is not in this list, though reasonText labels it.
     */
    val REASONS = listOf("wrong_medicine", "wrong_patient", "replaced", "patient_reported", "other")
    const val NOTE_MAX = 200
    const val NOTE_MIN = 3

    /** Reason code for a cancel made by the team rather than the doctor. */
    const val WRITER_UNVERIFIED = "writer_unverified"

    /** Label for a stored reason code (unknown or null → null). */
    fun reasonText(reason: String?): String? = when (reason) {
        "wrong_medicine" -> tr("Wrong medicine/dose", "ভুল ওষুধ/মাত্রা")
        "wrong_patient" -> tr("Wrong patient", "ভুল রোগী")
        "replaced" -> tr("Gave a new prescription", "নতুন প্রেসক্রিপশন দিয়েছি")
        "patient_reported" -> tr("Patient reported a problem", "রোগী জানিয়েছেন সমস্যা")
        WRITER_UNVERIFIED -> tr("the writer is no longer verified", "লেখকের যাচাই বাতিল")
        "other" -> tr("Other reason", "অন্য কারণ")
        else -> null
    }

    /** The cancelled line for a banner/notice: who cancelled, followed by the reason label if there is one. */
    fun cancelledLine(reason: String?): String {
        // Only WRITER_UNVERIFIED is credited to the team. Null or unknown reasons still read as
        // the doctor's cancel.
        val who = if (reason == WRITER_UNVERIFIED)
            tr("Cancelled by the Sanovia team", "Sanovia টিম বাতিল করেছে")
        else
            tr("Cancelled by the doctor", "বাতিল করেছেন ডাক্তার")
        val r = reasonText(reason)
        // With no label, only the actor shows, e.g. "Cancelled by the doctor".
        return if (r != null) "$who — $r" else who
    }

    /** A reason is required; the trimmed note may not exceed [NOTE_MAX], and "other" needs at least [NOTE_MIN] characters. */
    fun noteOk(reason: String?, note: String): Boolean {
        val t = note.trim()
        // The length cap applies to every reason. For "other", "ok" (2 chars) fails and "dup"
        // passes.
        return reason != null && t.length <= NOTE_MAX && (reason != "other" || t.length >= NOTE_MIN)
    }
}
