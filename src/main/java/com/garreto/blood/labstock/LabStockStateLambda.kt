/*
 * Lets a single class stand in for every one-argument callback of the lab stock screens: kind
 * picks the handler, and state is passed along with the value. The value is cast to the type that
 * handler takes, so each caller must pair its kind with the right argument type.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState

/** One-argument callback shared by the lab stock screens; [kind] selects which handler gets [state] and the value. */
internal class LabStockStateLambda(private val kind: Int, private val state: MutableState<*>) : (Any?) -> Any? {

    /**
     * Kinds 0 to 28 each name one handler; any other number, including a negative one, falls
     * through to the last supplier payment field.
     */
    override fun invoke(value: Any?): Any? =
        when (kind) {
            // Kind 0 is the only Boolean case; a null or non-Boolean value makes this cast throw.
            0 -> updateFlag(state, value as Boolean)
            1 -> PurchaseFormDialogContent.onFirstFieldChange(state, value as String)
            2 -> PurchaseFormDialogContent.onSecondFieldChange(state, value as String)
            3 -> PurchaseFormDialogContent.onThirdFieldChange(state, value as String)
            4 -> PurchaseFormDialogContent.onFourthFieldChange(state, value as String)
            5 -> AddCountDialogContent.onFirstFieldChange(state, value as String)
            6 -> AddCountDialogContent.onSecondFieldChange(state, value as String)
            7 -> AddCountDialogContent.onThirdFieldChange(state, value as String)
            8 -> AddCountDialogContent.onFourthFieldChange(state, value as String)
            9 -> CountLotDialogContent.onFirstFieldChange(state, value as String)
            10 -> CountLotDialogContent.onSecondFieldChange(state, value as String)
            11 -> ItemFormDialogContent.onFirstFieldChange(state, value as String)
            12 -> ItemFormDialogContent.onSecondFieldChange(state, value as String)
            13 -> ItemFormDialogContent.onThirdFieldChange(state, value as String)
            14 -> ItemFormDialogContent.onFourthFieldChange(state, value as String)
            15 -> ItemFormDialogContent.onFifthFieldChange(state, value as String)
            // All other kinds take text, grouped by dialog and numbered in field order within each
            // dialog.
            16 -> LabStockItemsPageTop.onTextChange(state, value as String)
            // Kind 17 alone expects a StockGood instead of a String.
            17 -> LabStockItemsPageList.onGoodClick(state, value as StockGood)
            18 -> UseDialogContent.onFirstFieldChange(state, value as String)
            19 -> UseDialogContent.onSecondFieldChange(state, value as String)
            20 -> WriteOffDialogContent.onFirstFieldChange(state, value as String)
            21 -> WriteOffDialogContent.onSecondFieldChange(state, value as String)
            22 -> WriteOffDialogContent.onThirdFieldChange(state, value as String)
            23 -> SupplierFormDialogContent.onFirstFieldChange(state, value as String)
            24 -> SupplierFormDialogContent.onSecondFieldChange(state, value as String)
            25 -> SupplierFormDialogContent.onThirdFieldChange(state, value as String)
            26 -> SupplierFormDialogContent.onFourthFieldChange(state, value as String)
            27 -> SupplierPayDialogContent.onFirstFieldChange(state, value as String)
            // Kind 28 and the else branch belong to the same dialog, so that dialog's third field
            // also receives every unmatched kind.
            28 -> SupplierPayDialogContent.onSecondFieldChange(state, value as String)
            else -> SupplierPayDialogContent.onThirdFieldChange(state, value as String)
        }
}
