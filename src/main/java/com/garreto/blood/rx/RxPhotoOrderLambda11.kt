/*
 * Captures a String, two Ints and two Function1 values and, when invoked with a Composer and an
 * Int, forwards all six to one of four field composables chosen by classId. Every branch receives
 * the same arguments in the same order, so only classId tells them apart; any classId outside 0 to
 * 2 selects unitFieldRecompose.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

class RxPhotoOrderLambda11 : (Any?, Any?) -> Any? {
    val classId: Int
    val first: String
    val second: Int
    val third: Function1<*, *>
    val fourth: Function1<*, *>
    val fifth: Int
    val sixth: Int

    constructor(first: String, second: Int, third: Function1<*, *>, fourth: Function1<*, *>, fifth: Int, sixth: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> labelFieldRecompose(first, second, third, fourth, fifth, sixth, p1 as Composer, p2 as Int)
        1 -> valueFieldRecompose(first, second, third, fourth, fifth, sixth, p1 as Composer, p2 as Int)
        2 -> noteFieldRecompose(first, second, third, fourth, fifth, sixth, p1 as Composer, p2 as Int)
        else -> unitFieldRecompose(first, second, third, fourth, fifth, sixth, p1 as Composer, p2 as Int)
    }
}
