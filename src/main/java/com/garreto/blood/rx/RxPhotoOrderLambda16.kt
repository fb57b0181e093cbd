/*
 * Binds a PhotoOrder and a MutableState into a no-argument callback; classId 0 calls
 * photoOrderPrimaryAction and any other value photoOrderSecondaryAction, both with the same two
 * arguments.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class RxPhotoOrderLambda16 : () -> Any? {
    val classId: Int
    val first: PhotoOrder
    val second: MutableState<*>

    constructor(first: PhotoOrder, second: MutableState<*>, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
    }

    override operator fun invoke(): Any? = when (classId) {
        0 -> photoOrderPrimaryAction(first, second)
        else -> photoOrderSecondaryAction(first, second)
    }
}
