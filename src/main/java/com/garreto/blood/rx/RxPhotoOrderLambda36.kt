/*
 * Binds a MutableState, an Int and a PhotoOrderRules.Row into a String callback; classId 0 routes
 * the text to onRowTextChange, 1 to onRowAmountChange and any other value to onRowNoteChange.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class RxPhotoOrderLambda36 : (Any?) -> Any? {
    val classId: Int
    val first: MutableState<*>
    val second: Int
    val third: PhotoOrderRules.Row

    constructor(first: MutableState<*>, second: Int, third: PhotoOrderRules.Row, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
    }

    override operator fun invoke(p1: Any?): Any? = when (classId) {
        0 -> onRowTextChange(first, second, third, p1 as String)
        1 -> onRowAmountChange(first, second, third, p1 as String)
        else -> onRowNoteChange(first, second, third, p1 as String)
    }
}
