/*
 * Captures a coroutine scope, two states and two further values. When invoked with no arguments,
 * it passes them to one of three static handlers. Each constructor fixes its own classId of 0, 1
 * or 2, and 2 is served by the else branch.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Shared lambda class: classId selects which captured lambda body runs.
class `FollowUpsKt$FollowUpDetail$1$2$$ExternalSyntheticLambda0` : () -> Any? {
    @JvmField val classId: Int
    @JvmField val `f$0`: CoroutineScope
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: MutableState<*>
    /**
     * f$3 and f$4 change type by constructor: a FollowUp and a state for 0, a function and a state
     * for 1, a draft and an RxTarget for 2. That is why invoke casts them per branch.
     */
    @JvmField val `f$4`: Any?
    @JvmField val `f$3`: Any?

    constructor(coroutineScope: CoroutineScope, state: MutableState<*>, otherState: MutableState<*>, followUp: FollowUp, thirdState: MutableState<*>) {
        this.classId = 0
        this.`f$0` = coroutineScope
        this.`f$1` = state
        this.`f$2` = otherState
        this.`f$3` = followUp
        this.`f$4` = thirdState
    }

    constructor(coroutineScope: CoroutineScope, state: MutableState<*>, otherState: MutableState<*>, thirdState: MutableState<*>, function: Function0<*>) {
        this.classId = 1
        this.`f$0` = coroutineScope
        this.`f$1` = state
        this.`f$2` = otherState
        this.`f$4` = thirdState
        this.`f$3` = function
    }

    constructor(coroutineScope: CoroutineScope, state: MutableState<*>, target: RxTarget, draft: RxAgainDraft, otherState: MutableState<*>) {
        this.classId = 2
        this.`f$0` = coroutineScope
        this.`f$1` = state
        this.`f$4` = target
        this.`f$3` = draft
        this.`f$2` = otherState
    }

    override fun invoke(): Any? {
        // Each branch hands the captured values over in its constructor's argument order. So for
        // id 2, the second state, stored in f$2, goes last.
        return when (classId) {
            0 -> `FollowUpsKt$FollowUpDetail$1$2`.`$r8$lambda$1kXDfAC9kRbedUENp_ERHbccyXo`(`f$0`, `f$1`, `f$2`, `f$3` as FollowUp?, `f$4` as MutableState<*>?)
            1 -> `RxReviewsKt$ReviewSettingsDialog$3`.`$r8$lambda$6ATg2gXqjLu9CoamK0lFhDnD6IM`(`f$0`, `f$1`, `f$2`, `f$4` as MutableState<*>?, `f$3` as Function0<*>?)
            else -> `RxTemplatesKt$RxWriteAgainPart$7$2`.`$r8$lambda$4B5TcMgUfDllFpYD2qRhsBLxbH8`(`f$0`, `f$1`, `f$4` as RxTarget?, `f$3` as RxAgainDraft?, `f$2`)
        }
    }
}
