/*
 * Adapts two different single-argument callbacks to one function type. classId 0 treats its
 * argument as a Boolean and calls onPermissionResult, while classId 1 treats it as a String and
 * calls DispenseDialogBody.onInputChange. Each constructor fixes its own classId, and the slots
 * are typed loosely so both sets of captures fit before invoke casts them back.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class RxPhotoOrderLambda3 : (Any?) -> Any? {
    val classId: Int
    val first: Any?
    val second: MutableState<*>
    val third: Any?
    val fourth: MutableState<*>
    val fifth: MutableState<*>
    val sixth: Any?
    val seventh: Any?

    constructor(first: Context, second: MutableState<*>, fourth: MutableState<*>, fifth: MutableState<*>, sixth: MutableState<*>, seventh: MutableState<*>, third: CoroutineScope) {
        this.classId = 0
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.seventh = seventh
    }

    /**
     * Here first holds the CoroutineScope, third a Function0, sixth a PharmOrder and seventh a
     * List, whereas the other constructor puts the Context in first and the scope in third.
     */
    constructor(first: CoroutineScope, second: MutableState<*>, fourth: MutableState<*>, sixth: PharmOrder, seventh: List<*>, third: Function0<*>, fifth: MutableState<*>) {
        this.classId = 1
        this.first = first
        this.second = second
        this.fourth = fourth
        this.sixth = sixth
        this.seventh = seventh
        this.third = third
        this.fifth = fifth
    }

    override operator fun invoke(p1: Any?): Any? = when (classId) {
        0 -> onPermissionResult(first as Context, second, third as CoroutineScope, fourth, fifth, sixth as MutableState<*>, seventh as MutableState<*>, p1 as Boolean)
        else -> DispenseDialogBody.onInputChange(first as CoroutineScope, second, fourth, sixth as PharmOrder, seventh as List<*>, third as Function0<*>, fifth, p1 as String)
    }
}
