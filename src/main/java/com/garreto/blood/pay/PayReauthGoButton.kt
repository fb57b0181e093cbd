/*
 * Builds the dialog's single action button, which launches PayReauthSubmit in the given scope on
 * each click.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Send-code / confirm button: disabled while busy, and after the code was sent until six digits are typed. */
@Composable
internal fun PayReauthGoButton(
    email: String,
    scope: CoroutineScope,
    onDone: () -> Unit,
    busyState: MutableState<Boolean>,
    sentState: MutableState<Boolean>,
    codeState: MutableState<String>,
    errorState: MutableState<String?>,
    goLabel: String,
) {
    if (email.isBlank()) return
    // Enabled only when idle and either no code is sent yet or exactly six digits are typed; for
    // example, after sending, "12345" keeps it disabled and "123456" enables it.
    val ready = !busyState.value && (!sentState.value || codeState.value.length == 6)
    TextButton(
        onClick = { scope.launch { PayReauthSubmit(busyState, errorState, sentState, email, codeState, onDone) } },
        modifier = Modifier.testTag("pay_reauth_go"),
        enabled = ready,
    ) { PayReauthGoLabel(goLabel, busyState, sentState) }
}
