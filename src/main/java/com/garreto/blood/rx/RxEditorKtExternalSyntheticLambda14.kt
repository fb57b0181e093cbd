/*
 * Captures an Int, a snapshot list and a state. It passes them with the argument either to an
 * RxEditorKt function taking an RxMed or to a LabStockBuyKt function taking a StockGood.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.labstock.LabStockBuyKt
import com.garreto.blood.labstock.StockGood

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda14`(
    value: Int,
    snapshotStateList: SnapshotStateList<*>?,
    mutableState: MutableState<*>?,
    classId: Int
) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Int = value
    @JvmField val `f$1`: SnapshotStateList<*>? = snapshotStateList
    @JvmField val `f$2`: MutableState<*>? = mutableState

    override fun invoke(arg: Any?): Any? {
        return when (`$r8$classId`) {
            // Each branch does its own cast, so the argument type must match the classId or a
            // ClassCastException follows.
            0 -> RxEditorKt.`$r8$lambda$02KVv_GxE0fb5MBNJmdHfHtkc3o`(`f$0`, `f$1`, `f$2`, arg as RxMed?)
            else -> LabStockBuyKt.`$r8$lambda$K8qEcdygq8FRb23iYVqZkSt4JjU`(`f$0`, `f$1`, `f$2`, arg as StockGood?)
        }
    }
}
