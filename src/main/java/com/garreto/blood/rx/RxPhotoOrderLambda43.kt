/*
 * Binds a MutableIntState into a one-argument callback. classId 0 and the else branch cast the
 * argument to a nullable Int for the count pickers, while classIds 1 to 3 cast it to String for
 * the text-change handlers.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState

class RxPhotoOrderLambda43 : (Any?) -> Any? {
    val classId: Int
    val first: MutableIntState

    constructor(classId: Int, first: MutableIntState) {
        this.classId = classId
        this.first = first
    }

    override operator fun invoke(p1: Any?): Any? = when (classId) {
        0 -> onPhotoCountPicked(p1 as Int?, first)
        1 -> DietEditorDialogBody.onAmountTextChange(first, p1 as String)
        2 -> RxEditorDialogBody.onQuantityTextChange(first, p1 as String)
        3 -> RxEditorDialogBody.onDaysTextChange(first, p1 as String)
        else -> onDispenseCountPicked(p1 as Int?, first)
    }
}
