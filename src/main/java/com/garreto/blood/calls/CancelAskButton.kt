package com.garreto.blood.calls

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

/** "Not now" button in the in-app permission ask → dismiss the ask. */
internal class CancelAskButton<A>(
    private val asking: MutableState<A?>,
) {
    @Composable
    operator fun invoke() {
        // Clears only the ask. pendingVideo and denied keep their values, and no request is
        // launched.
        TextButton({ asking.value = null }, content = { Text("Not now") })
    }
}
