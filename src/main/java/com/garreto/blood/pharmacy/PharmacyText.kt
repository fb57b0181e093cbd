package com.garreto.blood.pharmacy

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.lab.LabPriceText

/**
 * Bilingual sentences about a pharmacy and a prescription, shown to the patient.
 */
object PharmacyText {

    private fun tk(i: Int): String = LabPriceText.taka(i)

    /** "total discount ≈ ৳X", or the shop's flat discount when no per-prescription figure is known. */
    fun discount(p: Pharmacy, r: PharmacyRx): String = when {
        // Checked before the per-prescription figure, so a purchase below the threshold shows "no
        // discount" even when a discount amount is known.
        r.belowMin && p.discountMin > 0 -> tr(
            "No discount on this one — only over ${tk(p.discountMin)}",
            "এই প্রেসক্রিপশনে ছাড় নেই — ${tk(p.discountMin)}-এর বেশি কিনলে",
        )
        (r.discount ?: 0) > 0 -> tr(
            "Total discount on this prescription ≈ ${tk(r.discount!!)}",
            "এই প্রেসক্রিপশনে মোট ছাড় ≈ ${tk(r.discount!!)}",
        )
        else -> flatDiscount(p)
    }

    /** The shop's standing percentage discount off MRP; empty when it has none. */
    fun flatDiscount(p: Pharmacy): String =
        if (p.discount > 0)
            tr("${p.discount}% off MRP", "MRP থেকে ${num(p.discount)}% ছাড়")
        else ""

    /** How much of the prescription the shop has in stock. */
    fun have(r: PharmacyRx): String = when {
        // Must stay ahead of the percentage branch: a zero total would divide by zero there.
        r.total == 0 -> tr(
            "All medicines on this prescription are bought",
            "এই প্রেসক্রিপশনের সব ওষুধ কেনা হয়ে গেছে",
        )
        !r.keepsStock -> tr("No stock list", "স্টকের তালিকা নেই")
        else -> {
            // Rounded to the nearest whole percent, e.g. have 2 of total 3 gives 66.7, shown as
            // 67%.
            val pct = Math.round(r.have * 100.0 / r.total).toInt()
            tr(
                "Has $pct% of your prescription's medicines (${r.have}/${r.total})",
                "আপনার প্রেসক্রিপশনের ${num(pct)}% ওষুধ আছে (${num(r.have)}/${num(r.total)})",
            )
        }
    }

    /** "payable ≈ ৳X" — with a note when only part of the list could be priced. */
    fun payable(r: PharmacyRx): String {
        // With no priced total, the patient is told to ask only while medicines remain; otherwise
        // nothing is shown.
        val total = r.payable ?: return if (r.total > 0) tr("Ask the shop for the price", "দাম দোকানে জেনে নিন") else ""
        // A total from 3 priced items out of 5 is a lower bound, so the count is appended.
        val partial = if (r.priced < r.total)
            tr(
                " (price known for ${r.priced} of ${r.total})",
                " (${num(r.total)}টার মধ্যে ${num(r.priced)}টার দাম জানা)",
            )
        else ""
        return tr("About ${tk(total)} to pay", "আনুমানিক ${tk(total)}") + partial
    }

    /** The discount threshold and the shop's own discount note, joined. */
    fun terms(p: Pharmacy): String = listOf(
        if (p.discountMin > 0)
            tr("discount on purchases over ${tk(p.discountMin)}", "${tk(p.discountMin)}-এর বেশি কিনলে ছাড়")
        else "",
        p.discountNote,
    ).filter { it.isNotBlank() }.joinToString(" · ")

    /** Delivery terms in patient words; empty when there is nothing to say. */
    fun delivery(p: Pharmacy, delivery: Boolean): String {
        val fee = if (p.freeDeliveryOver > 0)
            tr("free over ${tk(p.freeDeliveryOver)}", "${tk(p.freeDeliveryOver)}-এর বেশিতে ফ্রি")
        else ""
        return when {
            // Online shops take this branch first; home-delivery wording applies only otherwise.
            p.online && (delivery || !p.delivery) -> listOf(
                tr("Delivery", "ডেলিভারি") + if (p.deliveryFee.isNotBlank()) " ${p.deliveryFee}" else "",
                fee,
            ).filter { it.isNotBlank() }.joinToString(", ")
            !delivery && p.delivery -> listOf(
                tr("Home delivery", "বাসায় ডেলিভারি") + if (p.deliveryNote.isNotBlank()) " · ${p.deliveryNote}" else "",
                fee,
            ).filter { it.isNotBlank() }.joinToString(", ")
            else -> ""
        }
    }
}
