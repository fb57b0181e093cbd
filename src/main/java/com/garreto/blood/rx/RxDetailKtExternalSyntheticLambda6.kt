/*
 * Captures an Rx and, given a Context, passes both to one of three RxDetailKt functions chosen by
 * `$r8$classId`; any value other than 0 or 1 picks the third.
 */
package com.garreto.blood.rx

import android.content.Context

// D8/R8 synthesized lambda; $r8$classId selects which of the merged lambdas runs
class `RxDetailKt$$ExternalSyntheticLambda6`(
    @JvmField val `f$0`: Rx,
    i: Int,
) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i

    override fun invoke(o: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> RxDetailKt.`$r8$lambda$D7KQ1sYgtK47l3wvYr6Drrxao58`(`f$0`, o as Context)
            1 -> RxDetailKt.`$r8$lambda$v1O0dqg_K_NrtcykathkZyh_kGU`(`f$0`, o as Context)
            else -> RxDetailKt.`$r8$lambda$9liGVkj3gCRgDWjc44uiNgneTho`(`f$0`, o as Context)
        }
    }
}
