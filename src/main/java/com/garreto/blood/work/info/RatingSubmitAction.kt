/*
 * Packs the arguments of one submit call into a function object that can be handed out as a
 * callback, and invoke passes the captured scope, states, texts and number on unchanged and in the
 * same order.
 */
package com.garreto.blood.work.info

import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.submitRating
import kotlinx.coroutines.CoroutineScope

/** Submit callback shared by the review and public rating forms; [kind] selects which one runs. */
class RatingSubmitAction(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val firstText: String,
    val secondText: String,
    val number: Int?,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        // Only kind 0 picks submitReview, and any other value falls to submitRating.
        when (kind) {
            0 -> return submitReview(scope, firstState, secondState, firstText, secondText, number, thirdState, fourthState)
            else -> return submitRating(scope, firstState, secondState, firstText, secondText, number, thirdState, fourthState)
        }
    }
}
