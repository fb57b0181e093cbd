package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

data class MedStat(
    val i: Int, val name: String, val form: String, val dose: String,
    val days: Int, val need: Int?, val got: Int, val left: Int?, val done: Boolean,
    /** Stock state — null when unknown. */
    val avail: MedAvail? = null,
    /** Strength (e.g. "500mg"); "" when none. */
    val strength: String = "",
    /** The written generic name (e.g. "Paracetamol"); "" when none. */
    val writtenGeneric: String = ""
) {
    /** The bought progress: "Bought 10/30", or for a continue-only med "Bought 30 (continue)". */
    val boughtText: String get() = when {
        // With a known total, the ratio shows even when nothing is bought yet.
        need != null -> tr("Bought $got/$need", "কেনা ${num(got)}/${num(need)}")
        // A days value of 0 marks a continue-only medicine.
        got > 0 -> tr("Bought $got", "কেনা ${num(got)}") + if (days == 0) tr(" (continue)", " (চলবে)") else ""
        else -> tr("Not bought yet", "এখনো কেনা \u09B9\u09AF\u09BC\u09A8\u09BF")
    }

    /** Open **countless** prescription: no total given, but scheduled for days > 0. */
    val countless: Boolean get() = need == null && days > 0
}
