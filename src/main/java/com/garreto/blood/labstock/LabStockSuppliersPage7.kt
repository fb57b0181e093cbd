package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Body of one supplier item. It builds the four SupplierDetail callbacks, each remembered and
 * rebuilt only when its key changes.
 */
internal class LabStockSuppliersPage7(
    private val can: LabStockCan,
    private val reload: Int,
    private val onSelect: Function1<String?, Unit>,
    private val onPurchases: Function1<String, Unit>,
    private val againDelegate: MutableIntState,
    private val editingDelegate: MutableState<LabSupplier?>,
) : Function4<ColumnScope, LabSupplier, Composer, Int, Unit> {

    companion object {
        @JvmStatic
        fun openPurchases(function1: Function1<String, Unit>, labSupplier: LabSupplier): Unit =
            showPurchases(function1, labSupplier)

        @JvmStatic
        fun addSupplierNamed(labSupplier: LabSupplier, mutableState: MutableState<LabSupplier?>): Unit =
            newSupplierNamed(labSupplier, mutableState)

        @JvmStatic
        fun clearSelection(function1: Function1<String?, Unit>, mutableIntState: MutableIntState): Unit =
            deselectAndReload(function1, mutableIntState)

        @JvmStatic
        fun reloadAgain(mutableIntState: MutableIntState): Unit = incrementAgain(mutableIntState)

        private fun incrementAgain(mutableIntState: MutableIntState) {
            // Raises the counter by one, e.g. 3 becomes 4. At Int.MAX_VALUE the sum wraps to
            // Int.MIN_VALUE.
            setSupplierPageAgain(mutableIntState, supplierPageAgain(mutableIntState) + 1)
        }

        private fun deselectAndReload(function1: Function1<String?, Unit>, mutableIntState: MutableIntState) {
            // A cleared selection is always paired with a one-step counter increase in the same
            // call.
            function1.invoke(null)
            setSupplierPageAgain(mutableIntState, supplierPageAgain(mutableIntState) + 1)
        }

        private fun showPurchases(function1: Function1<String, Unit>, labSupplier: LabSupplier) {
            function1.invoke(labSupplier.name)
        }

        // Opens the editor on a new supplier that carries over this supplier's name.
        private fun newSupplierNamed(labSupplier: LabSupplier, mutableState: MutableState<LabSupplier?>) {
            setSupplierPageEditing(mutableState, LabSupplier("", labSupplier.name))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(columnScope: ColumnScope, s: LabSupplier, composer: Composer, i: Int) {
        var flags = i
        // If the caller gave no change info for s, compare it here. 32 marks it changed and 16
        // unchanged.
        if ((flags and 48) == 0) {
            flags = flags or if (composer.changed(s)) 32 else 16
        }
        // Skips only when the flags mark nothing changed and the composer allows skipping.
        if ((flags and 145) == 144) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        composer.startReplaceGroup(-2071315261)
        val mutableIntState = this.againDelegate
        var rememberedValue = composer.rememberedValue()
        if (rememberedValue === Composer.Empty) {
            // Remembered with no key, so it keeps the againDelegate captured on first composition.
            rememberedValue = LabStockBuyLambda3(mutableIntState, 4)
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2071314061)
        val changed2 = composer.changed(this.onSelect)
        val function1 = this.onSelect
        val mutableIntState2 = this.againDelegate
        var rememberedValue2 = composer.rememberedValue()
        // Rebuilt only when onSelect changes. againDelegate is not part of the key.
        if (changed2 || rememberedValue2 === Composer.Empty) {
            rememberedValue2 = LabStockBuyPage8Lambda1(function1, 3, mutableIntState2)
            composer.updateRememberedValue(rememberedValue2)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2071312305)
        // 32 in these bits means the supplier argument changed.
        val supplierFlags = flags and 0x70
        // Keyed on onPurchases and the supplier, so the callback passes the current supplier's
        // name.
        val changed3 = composer.changed(this.onPurchases) or (supplierFlags == 32)
        val function12 = this.onPurchases
        var rememberedValue3 = composer.rememberedValue()
        if (changed3 || rememberedValue3 === Composer.Empty) {
            rememberedValue3 = LabStockSuppliersLambda8(6, function12, s)
            composer.updateRememberedValue(rememberedValue3)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2071310659)
        val z = supplierFlags == 32
        val mutableState = this.editingDelegate
        var rememberedValue4 = composer.rememberedValue()
        // Keyed on the supplier only. A different editingDelegate does not rebuild it.
        if (z || rememberedValue4 === Composer.Empty) {
            rememberedValue4 = LabStockSuppliersLambda8(s, mutableState)
            composer.updateRememberedValue(rememberedValue4)
        }
        composer.endReplaceGroup()
        // Shifting right by 3 and masking with 14 moves the supplier's change bits into
        // SupplierDetail's first slot, e.g. 32 becomes 4.
        SupplierDetail(s, this.can, this.reload, rememberedValue as Function0<Unit>, rememberedValue2 as Function0<Unit>, rememberedValue3 as Function0<Unit>, rememberedValue4 as Function0<Unit>, composer, ((flags shr 3) and 14) or 0xc00)
    }
}
