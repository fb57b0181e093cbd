/*
 * Binds a PharmOrder and an Int and, when invoked, casts its arguments to Composer and Int once
 * before dispatching. classId 0 calls pharmOrderCardRecompose and any other value
 * pharmOrderStatusRecompose, each with the same four arguments.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

class RxPhotoOrderLambda7 : (Any?, Any?) -> Any? {
    val classId: Int
    val first: PharmOrder
    val second: Int

    constructor(first: PharmOrder, second: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        return when (classId) {
            0 -> pharmOrderCardRecompose(first, second, composer, changed)
            else -> pharmOrderStatusRecompose(first, second, composer, changed)
        }
    }
}
