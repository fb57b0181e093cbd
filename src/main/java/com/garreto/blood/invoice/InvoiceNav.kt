/*
 * Holds shared Compose state for invoice navigation: issued, open and openId each put a new Show
 * in show, and issued also increments changed.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

/**
 * ইনভয়েস নেভিগেশনের এক-জায়গার অবস্থা।
 */
object InvoiceNav {
    data class Show(
        val id: String,
        val invoice: Invoice? = null,
        val asUid: String? = null,
        val manage: Boolean = false,
        val fresh: Boolean = false,
    )

    private val policy = neverEqualPolicy<Any?>()
    /**
     * neverEqualPolicy makes each assignment notify readers, even when an equal Show is set again.
     */
    val show = mutableStateOf<Show?>(null, neverEqualPolicy())
    val verify = mutableStateOf<String?>(null, neverEqualPolicy())
    val list = mutableStateOf<Int?>(null, neverEqualPolicy())
    val changed = mutableIntStateOf(0)

    /**
     * নতুন ইনভয়েস ইস্যু হলে changed বাড়ায়; ইনভয়েস থাকলে সেটা পরিচালনাযোগ্য ও নতুন হিসেবে খোলে।
     */
    fun issued(invoice: Invoice?) {
        /**
         * The counter rises even for a null invoice; only show is left unchanged then.
         */
        changed.intValue++
        invoice?.let { show.value = Show(it.id, it, manage = true, fresh = true) }
    }
    fun open(inv: Invoice, manage: Boolean = false, asUid: String? = null) {
        show.value = Show(inv.id, inv, asUid = asUid, manage = manage)
    }
    fun openId(id: String, asUid: String? = null, manage: Boolean = false) {
        // Only the id is known here, so invoice stays null.
        show.value = Show(id, asUid = asUid, manage = manage)
    }
}
