/*
 * Bundles one of nine supplier-screen actions with its two inputs, receiver and argument, and runs
 * it when invoked. classId chooses the action, and invoke casts receiver and argument to the types
 * that action needs, so a wrong pairing fails only when the object is invoked, with a
 * ClassCastException.
 */
package com.garreto.blood.labstock

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class LabStockSuppliersLambda8 : Function0<Unit> {
    @JvmField
    val classId: Int

    @JvmField
    val receiver: Any?

    @JvmField
    val argument: Any?

    constructor(classId: Int, receiver: Any?, argument: Any?) {
        this.classId = classId
        this.receiver = receiver
        this.argument = argument
    }

    /**
     * Builds the classId 7 form: the supplier becomes argument and the state becomes receiver, the
     * same places the general constructor would need for that case.
     */
    constructor(supplier: LabSupplier, state: MutableState<*>) {
        this.classId = 7
        this.argument = supplier
        this.receiver = state
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Several cases pass argument before receiver, so the field order does not always match
        // the call's parameter order; classId 8 or any unlisted value selects a payment.
        when (classId) {
            0 -> {
                val supplier = argument as LabSupplier
                contactSupplier(receiver as Context, supplier)
            }
            1 -> LabStockBuyPage6.openNav(receiver as LabStockNav, argument as Function1<*, *>)
            2 -> LabStockBuyPage6.updateBuyState(receiver as MutableState<*>, argument as MutableState<*>)
            3 -> PurchaseFormDialog31.removeLine(receiver as SnapshotStateList<*>, argument as MutableIntState)
            4 -> {
                val function = receiver as Function1<String, Unit>
                ChoiceChips1.selectChoice(argument as String, function)
            }
            5 -> {
                val good = argument as StockGood
                LabStockShortPage3.selectGood(receiver as Function1<StockGood, Unit>, good)
            }
            6 -> {
                val supplier = argument as LabSupplier
                LabStockSuppliersPage7.openPurchases(receiver as Function1<String, Unit>, supplier)
            }
            7 -> LabStockSuppliersPage7.addSupplierNamed(argument as LabSupplier, receiver as MutableState<LabSupplier?>)
            else -> {
                val pay = argument as SupplierPay
                SupplierDetailContent4.selectPay(receiver as Function1<SupplierPay, Unit>, pay)
            }
        }
    }
}
