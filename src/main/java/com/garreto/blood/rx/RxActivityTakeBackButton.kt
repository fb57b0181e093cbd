/*
 * Pairs the take-back dialog's confirm button with the suspend routine it launches. The button
 * starts withdrawLab in the caller's scope. That routine sets busy and calls
 * RxNet.labOrderWithdraw, then clears labBack on either outcome. On success it shows a notice and
 * bumps reload; on failure it stores the error text. busy disables this button while the call
 * runs.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import androidx.compose.ui.res.stringResource
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Confirms taking a lab order back; on withdraw the list is reloaded.
@Composable
internal fun RxActivityTakeBackButton(
    scope: CoroutineScope,
    order: LabOrder,
    snack: SnackbarHostState?,
    context: Context,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    labBack: MutableState<LabOrder?>,
    reload: MutableIntState,
) {
    // The request runs in a coroutine launched from scope, so the click handler returns at once.
    // The same scope is passed on for the notice.
    TextButton(
        onClick = { scope.launch { withdrawLab(busy, errorMsg, order, labBack, snack, scope, context, reload) } },
        enabled = !busy.value,
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("lab_take_back_confirm"),
    ) { Text(stringResource(R.string.lab_take_back_confirm)) }
}

// Withdraws the lab order; the dialog closes either way, errors go to errorMsg.
internal suspend fun withdrawLab(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    order: LabOrder,
    labBack: MutableState<LabOrder?>,
    snack: SnackbarHostState?,
    scope: CoroutineScope,
    context: Context,
    reload: MutableIntState,
) {
    busy.value = true
    errorMsg.value = null
    val result = try {
        Result.success(RxNet.labOrderWithdraw(order.id))
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout is reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            labBack.value = null
            // The notice text comes from labCancelReason with the fixed reason "patient", not from
            // anything the server returned.
            info(snack, scope, context, RxNetText.labCancelReason("patient"))
            reload.intValue++
        }
        .onFailure { labBack.value = null; errorMsg.value = it.userText() }
    // Reached after either branch, so the buttons are enabled again whether the withdraw succeeded
    // or failed.
    busy.value = false
}
