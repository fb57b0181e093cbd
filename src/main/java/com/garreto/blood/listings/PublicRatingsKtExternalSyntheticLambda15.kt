/*
 * A zero-argument callable holding a comment and the mod action sheet state. It passes both, in
 * the same order, to one of two PublicRatingsKt functions chosen by classId.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.MutableState

public final /* synthetic */ class PublicRatingsKtExternalSyntheticLambda15(
    private val comment: RatedComment,
    private val state: MutableState<ModActionSheet?>,
    private val classId: Int,
) : Function0<Any?> {
    // classId selects which of the shared lambda bodies this instance runs.
    public override fun invoke(): Any? = when (this.classId) {
        // Only 0 selects this branch. A classId of 1 or -1 both reach onCommentAction.
        0 -> PublicRatingsKt.`renderCommentBody$lambda$11`(
            this.comment,
            this.state,
        )
        else -> PublicRatingsKt.onCommentAction(
            this.comment,
            this.state,
        )
    }
}
