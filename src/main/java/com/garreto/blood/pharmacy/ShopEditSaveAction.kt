/*
 * Saves a shop edit form by calling Pharmacies.save with the current field values, tidied up
 * first. busy is set at the start and cleared at the end. On success, the result goes to onSaved
 * through CT.saved. On failure, errorMsg gets a readable message.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.work.CT

import kotlinx.coroutines.TimeoutCancellationException

import java.util.concurrent.CancellationException

/**
 * d and adding are fixed for the life of the action and are sent unchanged with every save. All
 * other inputs are read from their states each time save runs.
 */
class ShopEditSaveAction(

    private val busy: MutableState<Boolean>,
    private val d: String,
    private val adding: Boolean,
    private val name: MutableState<String>,
    private val licenseNo: MutableState<String>,
    private val phone: MutableState<String>,
    private val upazilaId: MutableState<Int?>,
    private val address: MutableState<String>,
    private val lat: MutableState<Double?>,
    private val lng: MutableState<Double?>,
    private val open24: MutableState<Boolean>,
    private val openAt: MutableState<String>,
    private val closeAt: MutableState<String>,
    private val delivery: MutableState<Boolean>,
    private val deliveryNote: MutableState<String>,
    private val discount: MutableState<String>,
    private val closedDays: MutableState<Set<Int>>,
    private val docs: MutableState<Map<String, String>>,
    private val discountMin: MutableState<String>,
    private val freeOver: MutableState<String>,
    private val discountNote: MutableState<String>,
    private val onSaved: (Any) -> Unit,
    private val errorMsg: MutableState<String?>,
) {
    suspend fun save() {
        // busy stays true for the whole call, including while Pharmacies.save is suspended.
        busy.value = true
        val result = try {
            // Every field is copied into a local before the suspending call, so edits made while
            // saving do not change what is sent.
            val nm = TitleCase.name(name.value)
            val lic = licenseNo.value.trim()
            val ph = phone.value
            val uz = upazilaId.value
            val addr = address.value.trim()
            val la = lat.value
            val ln = lng.value
            val open = open24.value
            val oa = openAt.value
            val ca = closeAt.value
            val del = delivery.value
            val delNote = deliveryNote.value.trim()
            // A blank or non-numeric discount is sent as 0: "12a" gives 0 and "15" gives 15.
            val disc = discount.value.toIntOrNull() ?: 0
            // Closed days are sent in ascending order: {5, 0, 3} becomes [0, 3, 5].
            val closed = closedDays.value.sorted()
            val docsNow = docs.value
            // Clamp to a safe range.
            val buyMin = (discountMin.value.toIntOrNull() ?: 0).coerceIn(0, 100000)
            // freeOver follows the same rule: it is parsed, defaults to 0, and is clamped to the
            // range 0 to 100000.
            val freeN = (freeOver.value.toIntOrNull() ?: 0).coerceIn(0, 100000)
            val discNote = discountNote.value.trim()
            Result.success(
                Pharmacies.save(nm, lic, ph, d, uz, addr, la, ln, open, oa, ca, del, delNote, disc, closed, docsNow, buyMin, freeN, discNote, adding)
            )
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Timeouts and other errors become Result.failure, and onFailure shows them through
            // errorMsg.
            Result.failure(e)
        }
        // Both pending flags from the response and the approval message go to CT.saved, and its
        // result is handed to onSaved.
        result.onSuccess { res ->
            onSaved(
                CT.saved(
                    res.optBoolean("changePending"), res.optBoolean("pending"),
                    tr("Sent for approval. An admin will check the licence.",
                       "অনুমোদনের জন্য পাঠানো হয়েছে। অ্যাডমিন লাইসেন্স যাচাই করবেন।")
                )
            )
        }.onFailure { errorMsg.value = it.userText() }
        // This runs after both success and failure, but not when a cancellation is rethrown.
        busy.value = false
    }
}
