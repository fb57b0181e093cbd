/*
 * Holds every argument of the supplier panel composables so they can be called again later with a
 * Composer. invoke passes the fifteen stored values, then the composer and intValue, unchanged and
 * in the same order, to restartSupplierPanel when classId is 0 and to restartSupplierContent for
 * any other value.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composer

class LabStockSuppliersLambda18(
    @JvmField val supplier: LabSupplier,
    @JvmField val can: LabStockCan,
    @JvmField val allStock: List<StockBatch>,
    @JvmField val pending: String,
    @JvmField val onTransferPending: Function0<Unit>,
    @JvmField val onReactions: Function0<Unit>,
    @JvmField val onExceptions: Function0<Unit>,
    @JvmField val onCrossTypes: Function0<Unit>,
    @JvmField val onUsage: Function0<Unit>,
    @JvmField val onSell: Function1<StockGood, Unit>,
    @JvmField val onReorder: Function0<Unit>,
    @JvmField val onEdit: Function0<Unit>,
    @JvmField val dirty: Int,
    @JvmField val dirty1: Int,
    @JvmField val restockAlerts: Int,
    @JvmField val classId: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * dirty, dirty1 and restockAlerts are only carried through; this class never reads or changes
     * them.
     */
    override fun invoke(composer: Composer, intValue: Int) {
        when (classId) {
            0 -> restartSupplierPanel(supplier, can, allStock, pending, onTransferPending, onReactions, onExceptions, onCrossTypes, onUsage, onSell, onReorder, onEdit, dirty, dirty1, restockAlerts, composer, intValue)
            else -> restartSupplierContent(supplier, can, allStock, pending, onTransferPending, onReactions, onExceptions, onCrossTypes, onUsage, onSell, onReorder, onEdit, dirty, dirty1, restockAlerts, composer, intValue)
        }
    }
}
