package com.garreto.blood.shop.stock

import com.garreto.blood.core.tr
import com.garreto.blood.pharmacy.PharmacyBooks

/** Labels for recording a stock purchase and its payment. */
object PurchaseText {

    /**
     * Amount is formatted by taka after the label's trailing space, e.g. due(250.0) gives "Due " +
     * taka(250.0).
     */
    fun due(due: Double): String {
        return tr("Due ", "বাকি ") + PharmacyBooks.taka(due)
    }

    fun keptDue(): String {
        // Each label is rebuilt on every call; English is passed first, Bengali second.
        return tr("Kept as due", "বাকি রাখলাম")
    }

    fun paidCash(): String {
        return tr("Paid in cash", "নগদ দিলাম")
    }

    fun paidNow(): String {
        return tr("Paid now (optional)", "এখন কত দিলেন (ঐচ্ছিক)")
    }

    fun supplierNeeded(): String {
        return tr("Write who you bought from to keep it as due", "বাকি রাখতে কার কাছ থেকে কিনলেন লিখুন")
    }

    fun paidDue(): String = tr("Keep as due", "বাকি রাখুন")

    fun supplier(): String = tr("Bought from (optional)", "কার কাছ থেকে কিনলেন (ঐচ্ছিক)")
}
