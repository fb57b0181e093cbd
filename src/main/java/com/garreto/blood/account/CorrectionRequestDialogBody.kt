/*
 * Draws the send button of a correction request dialog. On click it rejects a future donation date
 * locally and otherwise launches CorrectionRequestSender in the given scope. All form state is
 * MutableState owned by the caller, and the click reads its current values.
 */
package com.garreto.blood.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CorrectionRequestDialogBody(
    waiting: Boolean,
    scope: CoroutineScope,
    onSent: () -> Unit,
    loaded: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    neverDonated: MutableState<Boolean>,
    date: MutableState<Long?>,
    reason: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    // While waiting is true, nothing is emitted, so there is no send button.
    if (waiting) return
    // Sending needs loaded data, no request in flight, a non-blank reason, and either the
    // never-donated tick or a chosen date.
    val canSend = loaded.value && !busy.value && (neverDonated.value || date.value != null) &&
        reason.value.isNotBlank()
    TextButton(
        onClick = remember(scope, onSent) {
            {
                // "Never donated" sends no donation date.
                val day = if (neverDonated.value) null else date.value
                val todayUtc = Rules.todayUtcMidnight()
                // A null day counts as 0, so never-donated always passes. A date one day past
                // today's UTC midnight shows the error instead of sending.
                when {
                    (day ?: 0L) > todayUtc -> errorMsg.value = tr(
                        "Date can't be in the future",
                        "ভবিষ্যতের তারিখ দেওয়া যাবে না",
                    )
                    else -> scope.launch {
                        CorrectionRequestSender(busy, errorMsg, day, reason, onSent).send()
                    }
                }
            }
        },
        enabled = canSend,
    ) {
        Text(tr("Send the request", "অনুরোধ পাঠান"))
    }
}
