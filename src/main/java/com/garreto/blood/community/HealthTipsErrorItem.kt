/*
 * Supplies the body of a lazy-list item that passes the stored error message to LoadFailedRow
 * along with a retry callback.
 */
package com.garreto.blood.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.LoadFailedRow

internal class HealthTipsErrorItem(
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
) {
    val content: @Composable LazyItemScope.() -> Unit =
        {
            LoadFailedRow(errorMsg.value, { reload.value++ })
        }

}
