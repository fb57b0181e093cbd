/*
 * Binds a MutableState and an Int into a no-argument callback that calls selectPhotoIndex or one
 * of three dialog selectIndex functions chosen by classId, always passing the Int first. The two
 * constructors differ only in parameter order and fill the same fields.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class RxPhotoOrderLambda41 : () -> Any? {
    val classId: Int
    val first: MutableState<*>
    val second: Int

    constructor(second: Int, first: MutableState<*>, classId: Int) {
        this.classId = classId
        this.second = second
        this.first = first
    }

    constructor(first: MutableState<*>, second: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
    }

    override operator fun invoke(): Any? = when (classId) {
        0 -> selectPhotoIndex(second, first)
        1 -> MedAlarmDialogBody.selectIndex(second, first)
        2 -> RxDeliveredDialogBody.selectIndex(second, first)
        else -> RxEditorDialogBody.selectIndex(second, first)
    }
}
