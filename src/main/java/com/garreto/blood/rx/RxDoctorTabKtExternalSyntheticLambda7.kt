// ContextScope is internal to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garreto.blood.rx

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.doctor.Practice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

class `RxDoctorTabKt$$ExternalSyntheticLambda7` : Function1<Any?, Any?> {
    // Selects which captured lambda this instance forwards to.
    @JvmField val `$r8$classId`: Int
    /**
     * The five slots are untyped because the constructors store values of different types in them.
     * Each branch casts a slot back to the type its constructor put there, so a slot read by the
     * wrong branch fails at the cast.
     */
    @JvmField val `f$3`: Any?
    @JvmField val `f$4`: Any?
    @JvmField val `f$0`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$1`: Any?

    constructor(i: Int, state: MutableIntState, state1: MutableState<*>, state2: MutableState<*>, obj: Any?, scope: CoroutineScope) {
        // Only this constructor takes the id as an argument. Its slot layout matches the casts in
        // branch 2 and in the final branch, so it must be given 2 or a value outside 0 to 5. For
        // 2, obj must be an RxOrder. For the final branch, obj must be a PhotoOrder and scope a
        // ContextScope.
        this.`$r8$classId` = i
        this.`f$3` = scope
        this.`f$4` = obj
        this.`f$0` = state1
        this.`f$2` = state2
        this.`f$1` = state
    }

    override fun invoke(obj: Any?): Any? {
        return when (this.`$r8$classId`) {
            // Branches 0 and 1 receive the list scope they add items to. The other branches get a
            // nullable string or, for branch 3, a target.
            0 -> {
                val scope = obj as LazyListScope
                RxDoctorTabKt.`$r8$lambda$eiqbvcc9l3RCoSrbiTrlbS2RgY4`(this.`f$0` as MutableState<*>, this.`f$1` as Practice.RxMode, this.`f$2` as MutableState<*>, this.`f$3` as MutableState<*>, this.`f$4` as MutableState<*>, scope)
            }
            1 -> {
                val scope = obj as LazyListScope
                `DoctorPatientsKt$PatientHistoryDialog$2$2`.`$r8$lambda$XzF_0XBMkaXnmGNd6zxd2sSadaM`(this.`f$4` as Function0<*>, this.`f$0` as MutableState<*>, this.`f$2` as MutableState<*>, this.`f$3` as MutableState<*>, this.`f$1` as Function1<*, *>, scope)
            }
            2 -> {
                // Casting to a nullable String lets a null argument through to the callee, while
                // the casts in branches 0, 1 and 3 throw on null.
                val s = obj as String?
                `RxActivitySectionKt$RxActivitySection$6`.`$r8$lambda$D8xMSTUEQkRNzqXjspDqMGYnZvE`(this.`f$3` as CoroutineScope, this.`f$4` as RxOrder, this.`f$0` as MutableState<*>, this.`f$2` as MutableState<*>, this.`f$1` as MutableIntState, s)
            }
            3 -> {
                val target = obj as RxTarget
                `RxTemplatesKt$RxWriteAgainPart$6$2`.`$r8$lambda$tmTGoXCnsEiYDmf6dqN1y6edXFY`(this.`f$0` as MutableState<*>, this.`f$2` as MutableState<*>, this.`f$1` as CoroutineScope, this.`f$3` as MutableState<*>, this.`f$4` as MutableState<*>, target)
            }
            4 -> {
                val s = obj as String?
                RxActivitySectionKt.`$r8$lambda$WAy5uc7F1sfQB33kk22_UmSDTCU`(this.`f$0` as Function1<*, *>, this.`f$2` as SnackbarHostState, this.`f$3` as CoroutineScope, this.`f$4` as Context, this.`f$1` as MutableIntState, s)
            }
            5 -> {
                val s = obj as String?
                RxActivitySectionKt.`$r8$lambda$opFPmQ6_7rTdMVbGHUijww_h52k`(this.`f$3` as CoroutineScope, this.`f$0` as MutableState<*>, this.`f$2` as MutableState<*>, this.`f$4` as Rx, this.`f$1` as Function1<*, *>, s)
            }
            else -> {
                // Branch 2 accepts any CoroutineScope in f$3, but this branch requires that slot
                // to hold a ContextScope and f$4 to hold a PhotoOrder.
                val s = obj as String?
                RxPhotoOrderKt.`$r8$lambda$uSo7PzG9lssZZ_mv5_kuIdn4qeo`(this.`f$3` as ContextScope, this.`f$4` as PhotoOrder, this.`f$0` as MutableState<*>, this.`f$2` as MutableState<*>, this.`f$1` as MutableIntState, s)
            }
        }
    }

    constructor(state: MutableState<*>, mode: Practice.RxMode, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) {
        this.`$r8$classId` = 0
        this.`f$0` = state
        this.`f$1` = mode
        this.`f$2` = state1
        this.`f$3` = state2
        this.`f$4` = state3
    }

    /**
     * The scope goes to f$1 rather than f$3, because branch 3 reads it from f$1.
     */
    constructor(state: MutableState<*>, scope: CoroutineScope, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) {
        this.`$r8$classId` = 3
        this.`f$0` = state
        this.`f$2` = state1
        this.`f$1` = scope
        this.`f$3` = state2
        this.`f$4` = state3
    }

    /**
     * The Function0 goes to f$4 and the Function1 to f$1, the slots branch 1 casts to those types.
     */
    constructor(function0: Function0<*>, function1: Function1<*, *>, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>) {
        this.`$r8$classId` = 1
        this.`f$4` = function0
        this.`f$0` = state
        this.`f$2` = state1
        this.`f$3` = state2
        this.`f$1` = function1
    }

    constructor(function1: Function1<*, *>, state: SnackbarHostState, scope: CoroutineScope, context: Context, state1: MutableIntState) {
        this.`$r8$classId` = 4
        this.`f$0` = function1
        this.`f$2` = state
        this.`f$3` = scope
        this.`f$4` = context
        this.`f$1` = state1
    }

    /**
     * Branch 5 reads the scope from f$3 and the Rx from f$4, which is where this constructor
     * stores them.
     */
    constructor(scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, rx: Rx, function1: Function1<*, *>) {
        this.`$r8$classId` = 5
        this.`f$3` = scope
        this.`f$0` = state
        this.`f$2` = state1
        this.`f$4` = rx
        this.`f$1` = function1
    }
}
