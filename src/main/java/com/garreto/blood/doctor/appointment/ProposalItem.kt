/*
 * Renders the card for one proposal taken from a mixed item list, with its action tied to the
 * shared reload counter.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.garreto.blood.doctor.packages.ProposalCard
import com.garreto.blood.doctor.packages.Proposal

/** List item showing the proposal at index [i]. */
@Composable
internal fun LazyItemScope.ProposalItem(
    items: List<Any>,
    reload: MutableIntState,
    i: Int
) {
    // The cast throws unless items[i] is a Proposal, and remember keeps the first ReloadAction
    // across recompositions.
    ProposalCard(items[i] as Proposal, remember { ReloadAction(reload) })
}
