/*
 * Packs up to six captured values, such as scopes, states, callbacks and request objects, into one
 * one-argument function object whose selector picks the body to run. Each constructor stores its
 * values in the six shared slots in its own order. The matching branch of invoke reads them back
 * with casts that undo that order, so a constructor and its branch must change together. The
 * call-time argument is cast to the type that branch expects: Int, StockPurchase, Boolean or
 * String.
 */
package com.garreto.blood.pharmacy

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.labstock.LabStockBuyKt
import com.garreto.blood.labstock.StockPurchase
import com.garreto.blood.notify.NotifySettingsKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

/**
 * Runs one of several one-argument lambda bodies, chosen by [`$r8$classId`].
 * Each constructor stores its captured values in the slots its lambda body reads.
 */
class `MedFindKt$$ExternalSyntheticLambda14` : (Any?) -> Any? {
    /**
     * The first four constructors fix this at 0 to 3. The seven-argument constructor takes it from
     * the caller, and its slot layout matches branch 4 and the else branch.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * Untyped slots like this one hold a different type for each selector, for example a
     * ContextScope for id 0 but a MutableState for id 2, so only the matching branch's cast
     * succeeds.
     */
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: Any?
    @JvmField
    val `f$2`: MutableState<*>
    @JvmField
    val `f$3`: Any?
    @JvmField
    val `f$4`: MutableState<*>
    @JvmField
    val `f$5`: MutableState<*>

    constructor(contextScope: ContextScope, findRequest: FindRequest, mutableState: MutableState<*>, function0: Function0<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>) {
        this.`$r8$classId` = 0
        this.`f$0` = contextScope
        this.`f$1` = findRequest
        this.`f$2` = mutableState
        this.`f$3` = function0
        this.`f$4` = mutableIntState
        this.`f$5` = mutableState2
    }

    /**
     * Slots f$3 and f$5 receive the third and second states, and branch 1 passes f$5 before f$3,
     * which restores the order mutableState2, mutableState3 at the call.
     */
    constructor(context: Context, function1: Function1<*, *>, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableIntState: MutableIntState) {
        this.`$r8$classId` = 1
        this.`f$0` = context
        this.`f$1` = function1
        this.`f$2` = mutableState
        this.`f$3` = mutableState3
        this.`f$4` = mutableIntState
        this.`f$5` = mutableState2
    }

    constructor(mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableIntState: MutableIntState, mutableState4: MutableState<*>, mutableState5: MutableState<*>) {
        this.`$r8$classId` = 2
        this.`f$2` = mutableState
        this.`f$5` = mutableState2
        this.`f$0` = mutableState3
        this.`f$1` = mutableState4
        this.`f$4` = mutableIntState
        this.`f$3` = mutableState5
    }

    constructor(function0: Function0<*>, contextScope: ContextScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableIntState: MutableIntState) {
        this.`$r8$classId` = 3
        this.`f$3` = function0
        this.`f$0` = contextScope
        this.`f$2` = mutableState
        this.`f$5` = mutableState2
        this.`f$1` = mutableState3
        this.`f$4` = mutableIntState
    }

    /**
     * With id 4, the branch casts f$0 to CoroutineScope. Any other unlisted id reaches the else
     * branch, which casts f$0 to ContextScope, so that id needs a ContextScope here or invoke
     * throws ClassCastException.
     */
    constructor(coroutineScope: CoroutineScope, mutableState: MutableState<*>, classId: Int, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>) {
        this.`$r8$classId` = classId
        this.`f$0` = coroutineScope
        this.`f$2` = mutableState
        this.`f$5` = mutableState2
        this.`f$1` = mutableState3
        this.`f$3` = mutableState4
        this.`f$4` = mutableState5
    }

    override fun invoke(p1: Any?): Any? {
        return when (this.`$r8$classId`) {
            // A null or non-Int argument makes the p1 cast throw before the body runs; the same
            // holds for each branch's own argument type.
            0 -> MedFindKt.`$r8$lambda$YoMht5IJ7YMZJcOuzBNEmcUKJ8s`(this.`f$0` as ContextScope, this.`f$1` as FindRequest, this.`f$2`, this.`f$3` as Function0<*>, this.`f$4` as MutableIntState, this.`f$5`, p1 as Int)
            1 -> LabStockBuyKt.`$r8$lambda$YHsV8MxAq5WiJ9YysPxI5uIQ0_8`(this.`f$0` as Context, this.`f$1` as Function1<*, *>, this.`f$2`, this.`f$5`, this.`f$3` as MutableState<*>, this.`f$4` as MutableIntState, p1 as StockPurchase)
            2 -> NotifySettingsKt.`$r8$lambda$_7ywMMnBXD4oj30i08ZX4UuFWUo`(this.`f$2`, this.`f$5`, this.`f$0` as MutableState<*>, this.`f$1` as MutableState<*>, this.`f$4` as MutableIntState, this.`f$3` as MutableState<*>, p1 as Boolean)
            3 -> MyPharmacyKt.`$r8$lambda$KE7_zwEP_xAGK6RenSHfZZxUlEw`(this.`f$3` as Function0<*>, this.`f$0` as ContextScope, this.`f$2`, this.`f$5`, this.`f$1` as MutableState<*>, this.`f$4` as MutableIntState, p1 as String)
            4 -> PharmacyPanesKt.`$r8$lambda$xY_PxXcUyP1EbmIhwlw1Z5a_NEc`(this.`f$0` as CoroutineScope, this.`f$2`, this.`f$5`, this.`f$1` as MutableState<*>, this.`f$3` as MutableState<*>, this.`f$4`, p1 as String)
            else -> PharmacyPanesKt.`$r8$lambda$KzI_pwdDyUkz3vEPbD7nbSBgtp4`(this.`f$0` as ContextScope, this.`f$2`, this.`f$5`, this.`f$1` as MutableState<*>, this.`f$3` as MutableState<*>, this.`f$4`, p1 as String)
        }
    }
}
