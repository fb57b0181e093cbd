/*
 * Renders one lazy-list row per index: the row takes a request and its distance from items and
 * shows them in a RequestCard.
 */
package com.garreto.blood.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.ui.RequestCard

class PairItemContent(
    private val items: List<Pair<BloodRequest, Number>>,
    private val onOpenRequest: (String) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val (r, dist) = items[index]
        // Keyed on the callback and request, so the tap handler is rebuilt only when either
        // changes.
        val onOpenR = remember(onOpenRequest, r) {
            OpenRequestTap(onOpenRequest, r)
        }
        RequestCard(r, dist.toDouble(), onOpenR)
    }
}
