/*
 * Holds the arguments for one of six composable calls and replays that call when invoked with a
 * Composer and an Int. Each constructor fixes or accepts classId and fills the shared slots first
 * through seventh in the positions its branch in invoke reads them from. The slots are typed
 * loosely and cast back only in invoke. A slot filled with the wrong type therefore throws
 * ClassCastException when invoke runs, not at construction.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.blood.OrgMember
import com.garreto.blood.blood.orgMemberRowRecompose
import com.garreto.blood.chat.chatComposerRecompose
import com.garreto.blood.doctor.packages.PkgSale
import com.garreto.blood.doctor.packages.pkgSaleRowRecompose
import com.garreto.blood.shop.counter.DeskDevice
import com.garreto.blood.shop.counter.DeskWho
import com.garreto.blood.shop.counter.deskDeviceRowRecompose

// Six merged composable lambdas; classId selects which one runs.
class RxPhotoOrderLambda0 : (Any?, Any?) -> Any? {
    /**
     * Set to 3, 0 or 2 by the fixed constructors; the general constructor stores whatever it is
     * given, and any value outside 0 to 4 falls to the desk-device branch.
     */
    val classId: Int
    val first: Any?
    val second: Boolean
    val third: Boolean
    /**
     * Typed as Function<*> because branch 2 stores a Function1 here while every other branch
     * stores a Function0.
     */
    val fourth: Function<*>
    val fifth: Any?
    val sixth: Any?
    val seventh: Int

    /**
     * The String goes into sixth and the List into fifth, which is the order branch 3 reads them
     * back when calling pkgSaleRowRecompose.
     */
    constructor(first: PkgSale, sixth: String, second: Boolean, third: Boolean, fifth: List<*>, fourth: Function0<*>, seventh: Int) {
        this.classId = 3
        this.first = first
        this.sixth = sixth
        this.second = second
        this.third = third
        this.fifth = fifth
        this.fourth = fourth
        this.seventh = seventh
    }

    constructor(first: PhotoOrder, second: Boolean, third: Boolean, fourth: Function0<*>, fifth: Function1<*, *>, sixth: Function0<*>, seventh: Int) {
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
     * Serves classIds 1, 4 and the else branch, whose callees share one shape; for example classId
     * 1 expects first to be a String and fifth an OrgMember.
     */
    constructor(first: Any?, fifth: Any?, second: Boolean, third: Boolean, fourth: Function0<*>, sixth: Function0<*>, seventh: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.fifth = fifth
        this.second = second
        this.third = third
        this.fourth = fourth
        this.sixth = sixth
        this.seventh = seventh
    }

    /**
     * All four function slots hold Function1 values here, and first is passed fourth in line to
     * chatComposerRecompose, after fifth.
     */
    constructor(second: Boolean, third: Boolean, fifth: Function1<*, *>, first: Function1<*, *>, fourth: Function1<*, *>, sixth: Function1<*, *>, seventh: Int) {
        this.classId = 2
        this.second = second
        this.third = third
        this.fifth = fifth
        this.first = first
        this.fourth = fourth
        this.sixth = sixth
        this.seventh = seventh
    }

    /**
     * seventh is forwarded unchanged ahead of the Composer and Int; a p1 that is not a Composer
     * fails the cast on every branch.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> photoOrderCardRecompose(first as PhotoOrder, second, third, fourth as Function0<*>, fifth as Function1<*, *>, sixth as Function0<*>, seventh, p1 as Composer, p2 as Int)
        1 -> orgMemberRowRecompose(first as String, fifth as OrgMember, second, third, fourth as Function0<*>, sixth as Function0<*>, seventh, p1 as Composer, p2 as Int)
        2 -> chatComposerRecompose(second, third, fifth as Function1<*, *>, first as Function1<*, *>, fourth as Function1<*, *>, sixth as Function1<*, *>, seventh, p1 as Composer, p2 as Int)
        3 -> pkgSaleRowRecompose(first as PkgSale, sixth as String, second, third, fifth as List<*>, fourth as Function0<*>, seventh, p1 as Composer, p2 as Int)
        4 -> rxTemplateRecompose(first as TplState, fifth as RxTplBody, second, third, fourth as Function0<*>, sixth as Function0<*>, seventh, p1 as Composer, p2 as Int)
        else -> deskDeviceRowRecompose(first as DeskDevice, fifth as DeskWho, second, third, fourth as Function0<*>, sixth as Function0<*>, seventh, p1 as Composer, p2 as Int)
    }
}
