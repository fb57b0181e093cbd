/*
 * A no-argument function object that picks one of four calls by a variant number and passes the
 * shared message/error state msgErr to each of them. The primary constructor is private: one
 * public constructor fixes variant 0 for an ongoing ambulance request, and the other takes the
 * variant explicitly and puts the two states it receives in the second and third slots. The four
 * captured values are untyped and are cast on each call.
 */
package com.garreto.blood.home

import androidx.compose.runtime.MutableState
import com.garreto.blood.ambulance.AmbReq
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.listings.submitPublicRating
import com.garreto.blood.work.info.saveReviewComment
import com.garreto.blood.work.report.refreshHomeLog
import kotlinx.coroutines.CoroutineScope

/** No-argument lambda shared by several call sites; [variant] selects the captured call. */
class MainScreenLambda15 private constructor(
    private val variant: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val msgErr: MutableState<*>
) : () -> Any? {

    /**
     * Always variant 0; spoke travels as the third value and the Function0 as the fourth.
     */
    constructor(
        item: OngoingItem,
        req: AmbReq,
        spoke: String,
        msgs: Function0<*>,
        msgErr: MutableState<*>
    ) : this(0, item, req, spoke, msgs, msgErr)

    /**
     * Branch 0 casts second to AmbReq, so these MutableState parameters fit only branches 1 and
     * up; variant values above 2 all reach refreshHomeLog.
     */
    constructor(
        first: Any?,
        msgErr: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        fourth: Any?,
        variant: Int
    ) : this(variant, first, secondState, thirdState, fourth, msgErr)

    /**
     * A wrong capture for the chosen branch fails only here, when its cast throws.
     */
    override fun invoke(): Any? =
        when (variant) {
            0 -> ongoingAmbReqAction(
                first as OngoingItem,
                second as AmbReq,
                third as String,
                fourth as Function0<*>,
                msgErr
            )
            // The fourth value must be a two-argument function.
            1 -> submitPublicRating(
                first as CoroutineScope,
                msgErr,
                second as MutableState<*>,
                third as MutableState<*>,
                fourth as Function2<*, *, *>
            )
            // The third value is a MutableState here and in the last branch.
            2 -> saveReviewComment(
                first as RatedComment,
                msgErr,
                second as MutableState<*>,
                third as MutableState<*>,
                fourth as MutableState<*>
            )
            else -> refreshHomeLog(
                first as CoroutineScope,
                msgErr,
                second as MutableState<*>,
                third as MutableState<*>,
                fourth as MutableState<*>
            )
        }
}
