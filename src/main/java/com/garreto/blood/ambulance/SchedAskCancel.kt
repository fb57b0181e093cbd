/*
 * Clears the shared ask state, closing the decline or cancel confirmation without sending any
 * schedule request.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

// ── Dismisses the decline / cancel confirmation ──────────────────────────
@Composable
private fun SchedAskCancel(ask: MutableState<Any?>) {
    TextButton(onClick = { ask.value = null }) { Text(SchedText.keep()) }
}
