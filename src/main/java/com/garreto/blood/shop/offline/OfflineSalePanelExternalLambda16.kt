/*
 * Turns a String input into a draft edit. With classId 0, value is treated as a SaleDraft for
 * salePanelDraftInput16. With any other classId, it is treated as a BillDraft for
 * billPanelsDraftInput16.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

internal class OfflineSalePanelExternalLambda16(
    private val state: MutableState<*>,
    private val index: Int,
    private val value: Any?,
    private val classId: Int
) : (Any) -> Any? {
    override fun invoke(p1: Any): Any? {
        return when (classId) {
            // The type of value must match the draft type for its classId, or the cast throws.
            0 -> salePanelDraftInput16(state, index, value as SaleDraft, p1 as String)
            else -> billPanelsDraftInput16(state, index, value as BillDraft, p1 as String)
        }
    }
}
