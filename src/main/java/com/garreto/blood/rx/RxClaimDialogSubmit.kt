package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Launches the claim; the result goes to [onAdded], a failure is shown in [errorMsg]. */
private fun CoroutineScope.launchClaim(
    onAdded: (Int) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    code: MutableState<String>,
    phone: MutableState<String>,
) = launch {
    // While busy, the confirm button is disabled, so a second tap cannot launch a duplicate claim.
    busy.value = true
    // Drop the previous failure so a stale message is not shown during the new attempt.
    errorMsg.value = null
    runCatching {
        // The form has already upper-cased and filtered the code, so it is sent as it stands.
        val normalisedCode: String = code.value
        val mobileNumber: String = phone.value.trim()
        RxApi.claim(
            code = normalisedCode,
            phone = mobileNumber,
        )
    }
        // Cancellation propagates; timeouts are reported like any other failure.
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { onAdded(it) }
        .onFailure { error -> errorMsg.value = error.userText() }
    // Reached after success or a reported failure, re-enabling the button.
    busy.value = false
}

/** The confirm button; enabled once a full code and a mobile number are entered. */
@Composable
internal fun ClaimConfirmButton(
    scope: CoroutineScope,
    onAdded: (Int) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    code: MutableState<String>,
    phone: MutableState<String>,
) {
    // The exact length check of 10 matches the input field's cap.
    TextButton(
        onClick = { scope.launchClaim(onAdded, busy, errorMsg, code, phone) },
        enabled = !busy.value && code.value.length == 10 && !phone.value.isBlank(),
    ) {
        ButtonContent(busy.value, tr("Add", "যোগ করুন"))
    }
}
