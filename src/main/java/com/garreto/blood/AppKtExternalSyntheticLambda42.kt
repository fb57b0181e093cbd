/*
 * Holds one value and a SnapshotStateList and, when called with no arguments, passes them to one
 * of two bodies chosen by the class id. Id 0 reads the value as a String, and any other id reads
 * it as a Screen.CareFor. The list goes first for id 0 but second for every other id.
 */
package com.garreto.blood

import androidx.compose.runtime.snapshots.SnapshotStateList

class `AppKt$$ExternalSyntheticLambda42` : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int

    @JvmField
    val `f$0`: Any?

    @JvmField
    val `f$1`: SnapshotStateList<*>

    constructor(first: Any?, list: SnapshotStateList<*>, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = first
        this.`f$1` = list
    }

    // Routes the call to the lambda body selected by the class id.
    override fun invoke(): Any? {
        return when (this.`$r8$classId`) {
            0 -> AppKt.`$r8$lambda$n84hRlCDJo2oYuNWo0ubDg2G9oA`(this.`f$1`, this.`f$0` as String)
            else -> `AppKt$App$36$25`.`$r8$lambda$LfhgAvyLs2NvzdSRXCOGooHq6kw`(this.`f$0` as Screen.CareFor, this.`f$1`)
        }
    }
}
