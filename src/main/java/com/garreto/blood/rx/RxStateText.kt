/*
 * Turns a prescription's derived state into display strings in either language through tr. It
 * picks one headline status and a list of icon-tagged secondary lines. It also decides which tab
 * the prescription falls in and whether it can be marked done or reopened. primary and secondary
 * read the same state and complement each other: a lab or follow-up line chosen as the headline is
 * left out of the secondary list. When no derived state exists, only the rx.cancelled flag is
 * consulted.
 */
package com.garreto.blood.rx

import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Language-aware text and classification over the derived Rx state.
 */
object RxStateText {

    /**
     * Returns the text with a tone key, or null when there is no state and the prescription isn't
     * cancelled. The headline comes from matching st.primary against each sub-state in turn. For
     * example, primary "lab_reported" with lab.state "reported" gives "Report ready" with st.tone.
     * If nothing matches, the text falls back to "Prescribed".
     */
    fun primary(rx: Rx): Pair<String, String>? {
        val st = rx.state
            ?: return if (rx.cancelled) cancelledText to "muted" else null
        // Cancellation outranks every other state. A blank reason becomes null, so cancelledLine
        // receives no reason.
        if (st.cancelled) return RxCancel.cancelledLine(st.cancelReason.ifBlank { null }) to "muted"
        return when {
            st.medicine != null && st.primary == st.medicine.state -> medText(st.medicine) to st.tone
            // Lab primaries carry a "lab_" prefix, while medicine primaries equal the medicine
            // state directly.
            st.lab != null && st.primary == "lab_" + st.lab.state -> labText(st.lab) to st.tone
            st.followUpDate != null && st.primary == "follow_up" -> followUpText(st.followUpDate) to st.tone
            else -> tr("Prescribed", "লেখা হয়েছে") to st.tone
        }
    }

    /**
     * Each entry pairs a drawable resource with its text, in this order: done or superseded, then
     * lab, then follow-up. The list is empty when there is no state or the prescription is
     * cancelled.
     */
    fun secondary(rx: Rx): List<Pair<Int, String>> {
        val st = rx.state ?: return emptyList()
        if (st.cancelled) return emptyList()
        return buildList {
            if (st.pastReason == "done") add(R.drawable.ic_check_circle to doneText)
            if (st.pastReason == "superseded") st.supersededBy?.let {
                // A missing timestamp in supersededBy falls back to 0L, which still gets the
                // six-hour shift inside supersededText.
                add(R.drawable.ic_history to supersededText(it.second ?: 0L))
            }
            st.lab?.let {
                // Skipped when primary already shows this lab state, so the line never appears
                // twice.
                if (st.primary != "lab_" + it.state) add(R.drawable.ic_list_alt to labText(it))
            }
            st.followUpDate?.let {
                if (st.primary != "follow_up") add(R.drawable.ic_calendar_month to followUpText(it))
            }
        }
    }

    // An online order has no pick-up stage: its "ready" (packed) reads as accepted, as RxNetText.orderStatus reads it.
    fun medText(m: RxStateMed): String = when (if (m.mode == "online" && m.state == "ready") "accepted" else m.state) {
        "all_bought" -> tr("All medicines bought", "সব ওষুধ কেনা হয়েছে")
        "partial" -> tr("Partly bought (${m.bought}/${m.total})", "আংশিক কেনা (${num(m.bought)}/${num(m.total)})")
        "out" -> tr("Medicines on the way", "ওষুধ পথে আছে")
        "accepted" -> tr("Pharmacy accepted the order", "ফার্মেসি অর্ডার নিয়েছে")
        "sent" -> tr("Sent to pharmacy — waiting for reply", "ফার্মেসিতে পাঠানো — উত্তরের অপেক্ষা")
        "declined" -> tr("Pharmacy couldn't give — send to another", "ফার্মেসি দিতে পারেনি — অন্য ফার্মেসিতে পাঠান")
        "ready" -> tr("Medicines ready — collect at the shop", "ওষুধ তৈরি — দোকান থেকে নিন")
        "running_out" -> tr("Medicines running out", "ওষুধ শেষ হয়ে আসছে")
        else -> tr("Medicines not bought", "ওষুধ কেনা হয়নি")
    }

    /**
     * Joins the head with optional details using " · ". For example, state "sent" with reported 2
     * and orders 5 reads "Tests sent to the lab · 2/5 reports in".
     */
    fun labText(l: RxStateLab): String {
        val head = when (l.state) {
            "reported" -> tr("Report ready", "রিপোর্ট এসেছে")
            "held" -> tr("Report made — contact the lab", "রিপোর্ট তৈরি — ল্যাবে যোগাযোগ করুন")
            "partial" -> tr("Partial report in — the rest later", "আংশিক রিপোর্ট এসেছে — বাকি ফল পরে")
            "received" -> tr("Sample taken", "নমুনা নেওয়া হয়েছে")
            "sent" -> tr("Tests sent to the lab", "ল্যাবে পাঠানো")
            else -> tr("Tests pending", "পরীক্ষা বাকি")
        }
        val parts = buildList {
            add(head)
            // The progress count shows only in the sent or received stages, and only once at least
            // one report has arrived.
            if ((l.state == "sent" || l.state == "received") && l.reported > 0)
                add(tr("${l.reported}/${l.orders} reports in", "${num(l.reported)}/${num(l.orders)}টা রিপোর্ট এসেছে"))
            // "Doctor checked" is added only to a full report that has been reviewed.
            if (l.state == "reported" && l.reviewed) add(tr("Doctor checked", "ডাক্তার দেখেছেন"))
        }
        return parts.joinToString(" · ")
    }

    fun followUpText(ts: Long): String =
        tr("Follow-up: ", "ফলো-আপ: ") + Rules.formatDate(ts)

    /**
     * Adds DHAKA_MS before formatting, unlike followUpText, which formats its timestamp unchanged.
     */
    fun supersededText(ts: Long): String =
        tr("Replaced by a newer prescription · ", "নতুন প্রেসক্রিপশনে বদলেছে · ") + Rules.formatDate(ts + DHAKA_MS)

    /**
     * A getter rather than a stored value, so tr runs on every access.
     */
    val doneText: String
        get() = tr("You marked it finished", "আপনি শেষ করেছেন")

    val cancelledText: String
        get() = tr("Cancelled by the doctor", "বাতিল করেছেন ডাক্তার")

    /**
     * For most pharmacy and lab kinds, a non-blank step name is appended as " — name". An
     * unrecognised kind is shown as its raw kind string.
     */
    fun stepText(st: RxStep): String {
        val name = if (st.name.isNotBlank()) " — ${st.name}" else ""
        return when (st.kind) {
            "written" -> tr("Prescription written", "প্রেসক্রিপশন লেখা হয়েছে")
            "marked_done" -> doneText
            "follow_up" -> if (st.ahead) tr("Follow-up visit", "ফলো-আপে দেখানোর দিন")
                            else tr("Follow-up day", "ফলো-আপের দিন")
            "superseded" -> tr("Replaced by a newer prescription", "নতুন প্রেসক্রিপশনে বদলেছে")
            "cancelled" -> RxCancel.cancelledLine(st.reason.ifBlank { null })
            "reopened" -> tr("Made ongoing again", "আবার চলমান করেছেন")
            "reviewed" -> tr("Doctor checked the report", "ডাক্তার রিপোর্ট দেখেছেন")
            "pharmacy_sent" -> (if (st.mode == "online") tr("Online order sent", "অনলাইনে অর্ডার পাঠানো")
                                else tr("Sent to pharmacy", "ফার্মেসিতে পাঠানো")) + name
            "pharmacy_accepted" -> tr("Pharmacy accepted the order", "ফার্মেসি অর্ডার নিয়েছে") + name
            "pharmacy_out" -> tr("On the way", "পথে আছে") + name
            "pharmacy_ready" -> tr("Medicines ready at the shop", "দোকানে ওষুধ তৈরি") + name
            "bought" -> (tr("Bought ${st.count} medicine(s)", "${num(st.count)}টা ওষুধ কেনা হয়েছে")) + name
            "pharmacy_delivered" -> tr("Delivered", "পৌঁছে দেওয়া হয়েছে") + name
            "pharmacy_cancelled" -> tr("Pharmacy couldn't give", "ফার্মেসি দিতে পারেনি") + name
            "pharmacy_withdrawn" -> tr("You took it back", "ফিরিয়ে নিয়েছেন") + name
            "pharmacy_expired" -> noReplyStep(st.name, tr("The pharmacy", "ফার্মেসি"))
            "lab_sent" -> tr("Tests sent to the lab", "ল্যাবে পরীক্ষা পাঠানো") + name
            "lab_received" -> tr("Sample taken", "নমুনা নেওয়া হয়েছে") + name
            "lab_reported" -> tr("Report ready", "রিপোর্ট এসেছে") + name
            "lab_cancelled" -> tr("Lab couldn't do it", "ল্যাব করতে পারেনি") + name
            "lab_expired" -> noReplyStep(st.name, tr("The lab", "ল্যাব"))
            else -> st.kind
        }
    }

    // Follow-up dates are shown as stored; other step times are shifted +6h to Dhaka time.
    fun stepDate(st: RxStep): String =
        Rules.formatDate(if (st.kind == "follow_up") st.at else st.at + DHAKA_MS)

    /**
     * Uses the generic party word when the step has no name, e.g. "The lab didn't reply".
     */
    private fun noReplyStep(name: String, who: String): String {
        val n = name.ifBlank { who }
        return tr("$n didn't reply", "$n উত্তর দেয়নি")
    }

    /**
     * With a state, the phase alone decides; without one, the cancelled flag decides.
     */
    fun past(rx: Rx): Boolean = rx.state?.let { it.phase == "past" } ?: rx.cancelled

    fun inTab(rx: Rx, tab: RxTab): Boolean = when (tab) {
        RxTab.ALL -> true
        RxTab.PAST -> past(rx)
        RxTab.ACTIVE -> !past(rx)
    }

    fun tabLabel(tab: RxTab, n: Int): String = when (tab) {
        RxTab.ALL -> tr("All", "সব")
        RxTab.ACTIVE -> tr("Ongoing", "চলমান")
        RxTab.PAST -> tr("Previous", "পূর্বের")
    }

    /**
     * canMarkDone and canReopen need opposite phases, so at most one of them is true. Both are
     * false when there is no state or it is cancelled.
     */
    fun canMarkDone(rx: Rx): Boolean {
        val st = rx.state ?: return false
        return !st.cancelled && st.phase == "active"
    }

    fun canReopen(rx: Rx): Boolean {
        val st = rx.state ?: return false
        return !st.cancelled && st.phase == "past"
    }

    /**
     * Six hours in milliseconds, which is 21,600,000.
     */
    private const val DHAKA_MS = 6L * 60L * 60L * 1000L
}
