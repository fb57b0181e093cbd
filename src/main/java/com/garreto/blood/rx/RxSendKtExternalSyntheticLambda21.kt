// ContextScope is internal to kotlinx.coroutines but is the captured value's declared type.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.pharmacy.Pharmacy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

// Shared lambda holder; $r8$classId selects which captured lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda21` : Function1<Any?, Any?> {
    /**
     * The id is set once at construction and read on every invoke. Ids 0 through 6 each have their
     * own branch, and every other value, 7 included, falls to the last branch.
     */
    @JvmField val `$r8$classId`: Int
    /**
     * The three captures are stored untyped, and each branch casts them to the types its target
     * expects. A holder built with the wrong captures for its id therefore fails with a cast
     * exception only when it is invoked, not when it is built.
     */
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?

    constructor(captured0: Any?, captured1: Any?, captured2: Any?, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = captured0
        this.`f$1` = captured1
        this.`f$2` = captured2
    }

    /**
     * Fixes the id at 7 and stores the function first, so f$0, f$1 and f$2 hold function, tplState
     * and rxTplBody. The last branch of invoke puts them back in the order tplState, rxTplBody,
     * function for its call.
     */
    constructor(tplState: TplState, rxTplBody: RxTplBody, function: Function1<*, *>) {
        this.`$r8$classId` = 7
        this.`f$0` = function
        this.`f$1` = tplState
        this.`f$2` = rxTplBody
    }

    /**
     * Reads the three fields into locals once, then passes them with the cast argument to the
     * chosen target and returns that target's result unchanged.
     */
    override fun invoke(value: Any?): Any? {
        val classId = this.`$r8$classId`
        val third = this.`f$2`
        val second = this.`f$1`
        val first = this.`f$0`
        return when (classId) {
            0 -> RxSendKt.`$r8$lambda$IaSwyY4k8FxL8l9d3xyYq6NnLFs`(first as Function1<*, *>, second as Rx, third as Pharmacy, value as String)
            1 -> `PharmacyOrderDialogsKt$MissedDialog$1`.`$r8$lambda$0HejPvAXV9EKo0SfBsigYAYWtZw`(first as SnapshotStateList<*>, second as MutableState<*>, third as CoroutineScope, value as LazyListScope)
            2 -> `RxDietKt$DietEditorDialog$3$3`.`$r8$lambda$VDlPitFJq_g4MQKSA0DTY4vqUfQ`(first as SnapshotStateMap<*, *>, second as String, third as MutableState<*>, value as String)
            3 -> DoctorPatientsKt.`$r8$lambda$3yXZdlAYckHEI6rQbQ2AFLtQ_CQ`(first as Function1<*, *>, second as MutableState<*>, third as MutableIntState, value as RxPatient)
            // This cast passes only if the first capture is a ContextScope itself, not just any
            // CoroutineScope as branch 1 accepts.
            4 -> MyPrescriptionsKt.`$r8$lambda$j0ac4tKUGFCqVoUhhr5aPChIIUE`(first as ContextScope, second as MutableState<*>, third as MutableState<*>, value as String)
            5 -> PharmacyOrderDialogsKt.`$r8$lambda$4qaSJLiGd0CGVTcmPV_xMPhPABg`(first as SnapshotStateMap<*, *>, second as MedStat, third as MutableState<*>, value as RxGiven)
            6 -> RxEditorKt.`$r8$lambda$SEM4ldhZ9EzJSGwKAO3emQnRE6Q`(first as MutableState<*>, second as MutableState<*>, third as MutableState<*>, value as Hospital)
            else -> RxTemplatesKt.`$r8$lambda$C2R6ukvSCEdVUQxm7jbw_kJxV1A`(second as TplState, third as RxTplBody, first as Function1<*, *>, value as RxTpl)
        }
    }
}
