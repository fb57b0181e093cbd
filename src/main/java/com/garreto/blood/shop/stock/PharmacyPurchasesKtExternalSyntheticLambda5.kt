/*
 * Dispatches a one-argument callback to one of 29 handlers, and each handler receives the stored
 * MutableState and the argument. The class holds only classId and that state, so the handler
 * decides what gets written. Because classId is fixed at construction, one instance always runs
 * the same handler. Each caller must therefore create the instance with the classId that matches
 * its handler and argument type.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

// One class for many single-state lambdas; classId selects which lambda body runs.
class PharmacyPurchasesKtExternalSyntheticLambda5(val classId: Int, val state: MutableState<*>) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        // classId 0 through 27 each map to one handler; any other value, including negatives,
        // reaches the else handler.
        return when (classId) {
            // Only case 0 casts the argument to Long, so classId 0 with 5L passes 5L on, while a
            // String here throws ClassCastException.
            0 -> PharmacyPurchasesKt.`PharmacyPurchasesScreen$lambda$4`(state, o as Long)
            // From here on, every case including else casts to String. For example, classId 3
            // called with a Long fails before StockAdjustDialog's handler runs, and null fails in
            // any case.
            1 -> `PharmacyPurchasesKt$PurchaseContent$8$1$1`.`purchaseContent$lambda$8$lambda$1$lambda$0`(state, o as String)
            2 -> `PharmacyPurchasesKt$PurchaseContent$8$1$2`.`purchaseContent$lambda$8$lambda$2`(state, o as String)
            3 -> `PharmacyStockScreensKt$StockAdjustDialog$3`.`StockAdjustDialog$lambda$3$lambda$0`(state, o as String)
            4 -> `PharmacyStockScreensKt$StockAdjustDialog$3`.`StockAdjustDialog$lambda$3$lambda$1`(state, o as String)
            5 -> `PharmacyStockScreensKt$StockAdjustDialog$3`.`StockAdjustDialog$lambda$3$lambda$2`(state, o as String)
            6 -> `PharmacyStockScreensKt$StockItemsContent$5$1$1`.`stockItemsContent$lambda$5$lambda$1$lambda$0`(state, o as String)
            7 -> `ShopSuppliersKt$SupplierDialog$2`.`SupplierDialog$lambda$2$lambda$0`(state, o as String)
            8 -> `ShopSuppliersKt$SupplierDialog$2`.`SupplierDialog$lambda$2$lambda$1`(state, o as String)
            9 -> `ShopSuppliersKt$SupplierDialog$2`.`SupplierDialog$lambda$2$lambda$2`(state, o as String)
            10 -> `ShopSuppliersKt$SupplierDialog$2`.`SupplierDialog$lambda$2$lambda$3`(state, o as String)
            11 -> `ShopSuppliersKt$SupplierPayDialog$2`.`SupplierPayDialog$lambda$2$lambda$0`(state, o as String)
            12 -> `ShopSuppliersKt$SupplierReturnDialog$2`.`SupplierReturnDialog$lambda$2$lambda$0`(state, o as String)
            13 -> `StockLotsKt$StockTransferDialog$3`.`StockTransferDialog$lambda$2$lambda$0`(state, o as String)
            14 -> `StockLotsKt$StockTransferDialog$3`.`StockTransferDialog$lambda$2$lambda$1`(state, o as String)
            // Cases 15 to 23 call nine settings handlers whose lambda numbers skip 2, so each case
            // number does not match the suffix of the handler it calls.
            15 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$0`(state, o as String)
            16 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$1`(state, o as String)
            17 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$3`(state, o as String)
            18 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$4`(state, o as String)
            19 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$5`(state, o as String)
            20 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$6`(state, o as String)
            21 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$7`(state, o as String)
            22 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$8`(state, o as String)
            23 -> PharmacyStockScreensKt.`pharmacySettingsContent$lambda$9`(state, o as String)
            // The employee handlers are out of name order: cases 24 to 27 and else call lambda$7,
            // $12, $5, $9 and $11. Check each case before renumbering or adding one.
            24 -> PharmacyStockScreensKt.`pharmacyEmployeesContent$lambda$13$lambda$7`(state, o as String)
            25 -> PharmacyStockScreensKt.`pharmacyEmployeesContent$lambda$13$lambda$12`(state, o as String)
            26 -> PharmacyStockScreensKt.`pharmacyEmployeesContent$lambda$13$lambda$5`(state, o as String)
            27 -> PharmacyStockScreensKt.`pharmacyEmployeesContent$lambda$13$lambda$9`(state, o as String)
            else -> PharmacyStockScreensKt.`pharmacyEmployeesContent$lambda$13$lambda$11`(state, o as String)
        }
    }
}
