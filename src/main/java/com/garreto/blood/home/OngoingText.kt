package com.garreto.blood.home

import com.garreto.blood.R
import com.garreto.blood.ambulance.ambTitle
import com.garreto.blood.blood.ReachText
import com.garreto.blood.blood.agreedText
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.appointment.statusLabel
import com.garreto.blood.rx.RxNetText

/**
 * Text and icons for the ongoing-activities card.
 */
object OngoingText {
    /**
     * Sets both the finished-step threshold and the "of N" in stepOf.
     */
    const val STEPS = 4

    /**
     * Reach warning for a blood request that is not yet fully arranged and
     * has no accepted donor. Null otherwise.
     */
    private fun reachWarning(item: OngoingItem): String? = when {
        // Only a blood request that is below the last step and has no accepted donor gets a
        // warning; any reach value not listed gives none.
        item.kind != "blood" || item.step >= STEPS || item.acceptedCount > 0 -> null
        item.reach == "failed" -> ReachText.failedTitle()
        item.reach == "bell" -> ReachText.bellTitle()
        item.reach == "none" -> ReachText.noneTitle()
        item.reach == "waiting" -> notTold()
        else -> null
    }

    fun title() = tr("Ongoing", "চলমান")

    /** Where a running flow currently stands. */
    fun statusOf(o: OngoingItem): String = when (o.kind) {
        "ambulance" -> ambTitle(o.state, o.name.ifBlank { null }, o.offers)
        "blood" -> when {
            // A step at or past STEPS reads as fully arranged and shows no reach warning.
            o.step >= STEPS -> allArranged()
            else -> reachWarning(o) ?: agreedText(o.acceptedCount, o.confirmedCount)
        }
        "medicine" -> RxNetText.orderStatus(o.state, o.mode)
        else -> {
            // Start time comes as "HH:mm"; anything else is left out.
            val time = Regex("""^(\d{2}):(\d{2})$""").find(o.start)?.let { m ->
                Rules.formatTime(m.groupValues[1].toInt(), m.groupValues[2].toInt())
            }
            val date = if (o.date > 0) Rules.formatDate(o.date) else ""
            // Null or blank parts are dropped, so no separator is doubled. With no date, only the
            // time shows and there is no stray comma.
            listOfNotNull(
                statusLabel(o.state),
                listOfNotNull(date.ifBlank { null }, time).joinToString(", ").ifBlank { null },
                if (o.serial > 0) tr("Serial #", "সিরিয়াল নং ") + num(o.serial) else null,
                o.forName.ifBlank { null }?.let { tr("For $it", "$it-এর জন্য") },
            ).joinToString(" · ")
        }
    }

    /** "Step 2 of 4". */
    fun stepOf(step: Int) = tr("Step $step of $STEPS", "${num(STEPS)} ধাপের ${num(step)} নম্বর")

    fun allArranged() = tr("Every bag arranged", "সব ব্যাগ পূরণ হয়েছে")
    fun failed() = tr("Couldn't load everything that is running", "চলমান সব কাজ আনা যায়নি")
    fun notTold() = tr("Donors haven't been told yet", "ডোনারদের এখনো জানানো হয়নি")

    /** What this row is, as a word rather than an icon alone. */
    fun kind(k: String) = when (k) {
        "blood" -> tr("Blood request", "রক্তের রিকোয়েস্ট")
        "ambulance" -> tr("Ambulance", "অ্যাম্বুলেন্স")
        "medicine" -> tr("Medicine order", "ওষুধের অর্ডার")
        else -> tr("Appointment", "অ্যাপয়েন্টমেন্ট")
    }

    /**
     * The row's title: the kind, then the patient's blood group for blood
     * requests, then the name (except for ambulances).
     */
    fun titleOf(o: OngoingItem): String = buildList {
        add(kind(o.kind))
        if (o.kind == "blood" && o.patientGroup.isNotBlank()) add(o.patientGroup)
        // Ambulances leave the name out here because their status line already carries it.
        if (o.name.isNotBlank() && o.kind != "ambulance") add(o.name)
    }.joinToString(" · ")

    fun retry() = tr("Try again", "আবার চেষ্টা করুন")

    /**
     * Uses the same check as the blood status line, so a row is urgent exactly when that warning
     * shows. An open ambulance counts only once it has at least one offer.
     */
    fun urgent(o: OngoingItem): Boolean =
        (o.kind == "ambulance" && o.state == "open" && o.offers > 0) || reachWarning(o) != null

    fun icon(k: String) = when (k) {
        "blood" -> R.drawable.ic_bloodtype
        "ambulance" -> R.drawable.ic_ambulance
        "medicine" -> R.drawable.ic_medication
        else -> R.drawable.ic_calendar_month
    }
}
