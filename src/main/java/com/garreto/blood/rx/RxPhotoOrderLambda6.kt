/*
 * Holds the arguments for one of three composable calls and replays that call when invoked with a
 * Composer and an Int. Each constructor fixes classId: 0 for the profile header, 1 for the area
 * picker, 2 for the sale line row. It places its arguments into the shared slots, so the type a
 * slot holds depends on which constructor built the object, and invoke casts each slot back to
 * match.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.areaPickerRecompose
import com.garreto.blood.pharmacy.RxSaleLine
import com.garreto.blood.pharmacy.saleLineRowRecompose
import com.garreto.blood.shop.sale.PosProblem

class RxPhotoOrderLambda6 : (Any?, Any?) -> Any? {
    val classId: Int
    val first: String
    val second: String
    val third: Any?
    val fourth: Any?
    val fifth: Function<*>
    val sixth: Function1<*, *>
    val seventh: Int

    constructor(third: RxSaleLine, first: String, fourth: PosProblem, second: String, sixth: Function1<*, *>, fifth: Function2<*, *, *>, seventh: Int) {
        this.classId = 2
        this.third = third
        this.first = first
        this.fourth = fourth
        this.second = second
        this.sixth = sixth
        this.fifth = fifth
        this.seventh = seventh
    }

    constructor(first: String, second: String, third: Profile, fourth: LastHome, fifth: Function0<*>, sixth: Function1<*, *>, seventh: Int) {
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
     * third may be null here; branch 1 casts it to Int?, so a null passes straight through to
     * areaPickerRecompose.
     */
    constructor(first: String, second: String, third: Int?, sixth: Function1<*, *>, fourth: Function1<*, *>, fifth: Function0<*>, seventh: Int) {
        this.classId = 1
        this.first = first
        this.second = second
        this.third = third
        this.sixth = sixth
        this.fourth = fourth
        this.fifth = fifth
        this.seventh = seventh
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> profileHeaderRecompose(first, second, third as Profile, fourth as LastHome, fifth as Function0<*>, sixth, seventh, p1 as Composer, p2 as Int)
        // sixth is passed before fourth, matching the parameter order of the constructor that set
        // classId 1.
        1 -> areaPickerRecompose(first, second, third as Int?, sixth, fourth as Function1<*, *>, fifth as Function0<*>, seventh, p1 as Composer, p2 as Int)
        else -> saleLineRowRecompose(third as RxSaleLine, first, fourth as PosProblem, second, sixth, fifth as Function2<*, *, *>, seventh, p1 as Composer, p2 as Int)
    }
}
