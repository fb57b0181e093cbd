/*
 * Lays out one donor's card body by turning three donor actions on a request into click callbacks
 * for DonorRow. Each action is wrapped in act with the same scope, busy flag, error message and
 * reload counter, so all three share that state. Only the removal action also receives the removed
 * holder.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import kotlinx.coroutines.CoroutineScope

/** Card content that runs the donor row actions through [act]. */
@Composable
internal fun ColumnScope.DonorRowContent(
    response: DonorResponse,
    request: BloodRequest,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    reload: MutableIntState,
    removed: MutableState<DonorResponse?>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val active = request.isActive
        // Reading busy.value during composition makes this content recompose whenever the busy
        // state changes.
        val busyValue = busy.value
        // The lambdas only start work when invoked, so nothing runs while composing.
        val onFirst: () -> Unit = { act(scope, busy, errorMsg, reload) { confirmDonorResponse(request, response) } }
        val onSecond: () -> Unit = { act(scope, busy, errorMsg, reload) { removeDonor(request, response, removed) } }
        val onThird: () -> Unit = { act(scope, busy, errorMsg, reload) { markDonorGave(request, response) } }
        // The seventh argument is true only while bags remain, e.g. bagsLeft 0 gives false.
        DonorRow(response, active, busyValue, onFirst, onSecond, onThird, request.bagsLeft > 0, request.id)
    }
}
