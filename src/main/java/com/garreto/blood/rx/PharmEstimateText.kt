/*
 * Builds the two text lines shown for a pharmacy matched against a prescription: its stock
 * coverage and its estimated cost. Every string goes through tr with an English and a Bengali
 * form, and the Bengali counts are formatted with num.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.lab.LabPriceText

object PharmEstimateText {

    /** How many of the medicines this pharmacy has, and which are missing. */
    fun here(p: PharmOption): String = if (!p.keepsStock)
        /**
         * Without a stock list, have, total and missing are not shown.
         */
        tr("Doesn't keep a stock list — ask at the shop", "স্টকের তালিকা রাখে না — দোকানে জেনে নিন")
    else
        tr("Has ${p.have}/${p.total} medicines", "এখানে আছে ${num(p.have)}/${num(p.total)}টা ওষুধ") +
            (if (p.missing.isNotEmpty())
                tr("; missing: ", "; নেই: ") + p.missing.joinToString(", ") else "")

    /** The estimated total cost. */
    fun line(estimate: PharmEstimate?): String {
        if (estimate == null) return tr("Ask the shop for the price", "দাম দোকানে জেনে নিন")
        // Example: priced 2 of 3 adds "(price known for 2 of 3)".
        return if (estimate.priced < estimate.of)
            tr("About ${LabPriceText.taka(estimate.total)} (price known for ${estimate.priced} of ${estimate.of})",
                "আনুমানিক ${LabPriceText.taka(estimate.total)} (${num(estimate.of)}টার মধ্যে ${num(estimate.priced)}টার দাম জানা)")
        else
            tr("About ${LabPriceText.taka(estimate.total)}", "আনুমানিক ${LabPriceText.taka(estimate.total)}")
    }
}
