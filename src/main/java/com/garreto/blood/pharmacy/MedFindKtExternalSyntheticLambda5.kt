/*
 * Binds up to six captured values into a no-argument function object, so one class serves as the
 * action for four bodies spread over MedFindKt, WeightScreensKt and HomeLogKt. Four constructors
 * each fix their own selector: 0 for a FindDrug, 1 for a Weight, 2 for a FindRequest and 3 for a
 * JSONObject. Each lays its values into the six slots in its own order. Invoke reads the slots
 * back with casts that match that layout, so a constructor and its branch must be edited together.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.health.Weight
import com.garreto.blood.health.WeightScreensKt
import com.garreto.blood.work.report.HomeLogKt

import kotlinx.coroutines.internal.ContextScope

import org.json.JSONObject

/**
 * Runs one of several argument-free lambda bodies, chosen by [`$r8$classId`].
 * Each constructor stores its captured values in the slots its lambda body reads.
 */
class `MedFindKt$$ExternalSyntheticLambda5` : () -> Any? {
    /**
     * Every constructor sets a literal id from 0 to 3, so the else branch is reached only through
     * the JSONObject constructor.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * Holds the FindDrug for id 0 and a ContextScope for ids 1 to 3; the casts in invoke rely on
     * that.
     */
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: MutableState<*>
    /**
     * Holds the MutableIntState for ids 0 and 2, the Weight for id 1 and the JSONObject for id 3.
     */
    @JvmField
    val `f$2`: Any?
    @JvmField
    val `f$3`: MutableState<*>
    @JvmField
    val `f$4`: Any?
    @JvmField
    val `f$5`: Any?

    constructor(findDrug: FindDrug, mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>) {
        this.`$r8$classId` = 0
        this.`f$0` = findDrug
        this.`f$1` = mutableState
        this.`f$2` = mutableIntState
        this.`f$3` = mutableState2
        this.`f$4` = mutableState3
        this.`f$5` = mutableState4
    }

    constructor(contextScope: ContextScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, jSONObject: JSONObject, mutableState4: MutableState<*>) {
        this.`$r8$classId` = 3
        this.`f$0` = contextScope
        this.`f$1` = mutableState
        this.`f$3` = mutableState2
        this.`f$4` = mutableState3
        this.`f$2` = jSONObject
        this.`f$5` = mutableState4
    }

    constructor(contextScope: ContextScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, weight: Weight, mutableState3: MutableState<*>, mutableState4: MutableState<*>) {
        this.`$r8$classId` = 1
        this.`f$0` = contextScope
        this.`f$1` = mutableState
        this.`f$3` = mutableState2
        this.`f$2` = weight
        this.`f$4` = mutableState3
        this.`f$5` = mutableState4
    }

    /**
     * Here the FindRequest goes to f$4 and the callback to f$5, yet branch 2 passes them second
     * and fourth, matching the parameter order of the MedFindKt body it calls.
     */
    constructor(contextScope: ContextScope, findRequest: FindRequest, mutableState: MutableState<*>, function0: Function0<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>) {
        this.`$r8$classId` = 2
        this.`f$0` = contextScope
        this.`f$4` = findRequest
        this.`f$1` = mutableState
        this.`f$5` = function0
        this.`f$2` = mutableIntState
        this.`f$3` = mutableState2
    }

    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 ->
                return MedFindKt.`$r8$lambda$kJyQx8d_AmoPH7480o6sepfqVUw`(this.`f$0` as FindDrug, this.`f$1`, this.`f$2` as MutableIntState, this.`f$3`, this.`f$4` as MutableState<*>, this.`f$5` as MutableState<*>)
            1 ->
                return WeightScreensKt.`$r8$lambda$x3gsQylSaPcpRD70a5_jZwXMngQ`(this.`f$0` as ContextScope, this.`f$1`, this.`f$3`, this.`f$2` as Weight, this.`f$4` as MutableState<*>, this.`f$5` as MutableState<*>)
            2 ->
                return MedFindKt.`$r8$lambda$sw96_g9vrDUjjOdUOSQ1OD_kOu0`(this.`f$0` as ContextScope, this.`f$4` as FindRequest, this.`f$1`, this.`f$5` as Function0<*>, this.`f$2` as MutableIntState, this.`f$3`)
            else ->
                return HomeLogKt.`$r8$lambda$u5fTI0HEcAIxg_DcV302Bby_ECM`(this.`f$0` as ContextScope, this.`f$1`, this.`f$3`, this.`f$4` as MutableState<*>, this.`f$2` as JSONObject, this.`f$5` as MutableState<*>)
        }
    }
}
