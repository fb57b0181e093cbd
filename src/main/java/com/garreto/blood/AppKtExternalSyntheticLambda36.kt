/*
 * Wraps three captured values in a one-argument function and forwards them, with the call
 * argument, to one of two lambda bodies picked by the class id. Id 0 treats the argument as a
 * DisposableEffectScope and the captures as a LifecycleOwner and a CoroutineScope. Every other id
 * treats the argument as a String, with two MutableIntState values around a SnapshotStateList.
 */
package com.garreto.blood

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineScope

class `AppKt$$ExternalSyntheticLambda36` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int

    @JvmField
    val `f$0`: Any?

    @JvmField
    val `f$1`: Any?

    @JvmField
    val `f$2`: MutableState<*>

    constructor(first: Any?, second: Any?, state: MutableState<*>, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = first
        this.`f$1` = second
        this.`f$2` = state
    }

    // Routes the call to the lambda body selected by the class id.
    override fun invoke(p1: Any?): Any? {
        return when (this.`$r8$classId`) {
            // f$2 is declared as MutableState but is cast to MutableIntState in the other branch.
            // MutableIntState extends MutableState<Int>, so one field type holds both.
            0 -> AppKt.`$r8$lambda$5M_nOM_VckGifPmWHxaabfbsmis`(this.`f$0` as LifecycleOwner, this.`f$1` as CoroutineScope, this.`f$2`, p1 as DisposableEffectScope)
            else -> `AppKt$App$36$25`.`$r8$lambda$5_9M9_2A0G3VFz4ckjFEM2CqPEM`(this.`f$0` as MutableIntState, this.`f$1` as SnapshotStateList<*>, this.`f$2` as MutableIntState, p1 as String)
        }
    }
}
