/*
 * Shows errState's message in a LoadFailedRow whose retry callback adds one to retryState.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.ui.LoadFailedRow

/** Load-failure row; retry bumps the retry counter. */
internal class FollowUpsErrorItem(
    private val errState: MutableState<String?>,
    private val retryState: MutableIntState
) {
    /**
     * Remembered without keys, so one lambda survives recompositions; it reads intValue when
     * called, so each retry counts from the latest value.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) { LoadFailedRow(errState.value, remember { { retryState.intValue = retryState.intValue + 1 } }) }
}
