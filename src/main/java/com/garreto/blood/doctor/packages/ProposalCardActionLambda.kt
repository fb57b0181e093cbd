/*
 * Wraps one of three proposal-card handlers as a no-argument function chosen by classId, passing
 * every handler the same scope, states, proposal and context.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Dispatches a proposal-card action to the handler selected by [classId].
 */
class ProposalCardActionLambda(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val proposal: Proposal,
    val context: Context,
    val extra: Any?,
    val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // classId 0 selects proposalCardActionA, 1 selects proposalCardActionB, and any other
        // value, negatives included, selects nextSessionAction.
        return when (classId) {
            // extra must be a Function0 for ids 0 and 1 and a MutableIntState otherwise; a null or
            // mismatched extra fails the cast when invoked.
            0 -> proposalCardActionA(
                scope,
                state,
                state1,
                proposal,
                context,
                extra as Function0<*>
            )
            1 -> proposalCardActionB(
                scope,
                state,
                state1,
                proposal,
                context,
                extra as Function0<*>
            )
            else -> nextSessionAction(
                scope,
                state,
                state1,
                proposal,
                context,
                extra as MutableIntState
            )
        }
    }
}
