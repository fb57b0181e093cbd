/*
 * Captures two Booleans, a String, a Function1 and an Int, then on invoke forwards them with the
 * Composer and Int arguments to one of three row composables. classId 0 selects
 * toggleRowRecompose, 1 checkRowRecompose, and any other value switchRowRecompose.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

class RxPhotoOrderLambda26 : (Any?, Any?) -> Any? {
    val classId: Int
    val first: Boolean
    val second: String
    val third: Boolean
    val fourth: Function1<*, *>
    val fifth: Int

    constructor(first: Boolean, second: String, third: Boolean, fourth: Function1<*, *>, fifth: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> toggleRowRecompose(first, second, third, fourth, fifth, p1 as Composer, p2 as Int)
        1 -> checkRowRecompose(first, second, third, fourth, fifth, p1 as Composer, p2 as Int)
        else -> switchRowRecompose(first, second, third, fourth, fifth, p1 as Composer, p2 as Int)
    }
}
