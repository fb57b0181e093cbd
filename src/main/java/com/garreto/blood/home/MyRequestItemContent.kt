/*
 * Shows the blood request at a list position as a request card whose click opens that request.
 */
package com.garreto.blood.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.ui.RequestCard

internal class MyRequestItemContent(
    private val items: kotlin.collections.List<BloodRequest>,
    private val onOpenMyRequest: (BloodRequest) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val requests = items
    val request = requests[index]

    // Remembering keyed on both callback and request keeps one lambda across recompositions until
    // either changes.
    RequestCard(
        request,
        null,
        remember(onOpenMyRequest, request) {
          { onOpenMyRequest(request) }
        },
    )
  }
}
