/*
 * Backs the state for a home-booking screen, where a doctor either starts a booking or declines it
 * with a reason. Small composable helpers remember each piece of state: flags, the chosen reason,
 * free text and error messages. Read/write wrappers and the open/close helpers toggle that state.
 * The start and decline actions set a shared busy flag before launching a repository call in the
 * given coroutine scope. On success they toast and navigate, and on failure they store a generic
 * error. The close helpers check the busy flag, so a dialog cannot be dismissed while a call is
 * running.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readOpenFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeOpenFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * remember keeps the value across recompositions, and null here means no reason has been picked
 * yet.
 */
@Composable
private fun createReasonState(): MutableState<String?> = remember { mutableStateOf<String?>(null) }

private fun readReason(state: MutableState<String?>): String? = state.value

private fun writeReason(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Starts empty, so a fresh "other" selection counts as blank until the user types.
 */
@Composable
private fun createOtherTextState(): MutableState<String> = remember { mutableStateOf("") }

private fun readOtherText(state: MutableState<String>): String = state.value

private fun writeOtherText(state: MutableState<String>, value: String) { state.value = value }

private fun readBusyFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeBusyFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readErrorMessage(state: MutableState<String?>): String? = state.value

private fun writeErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun readReasonError(state: MutableState<String?>): String? = state.value

private fun writeReasonError(state: MutableState<String?>, value: String?) { state.value = value }

@Composable
private fun createDoneFlagState(): MutableState<Boolean> = remember { mutableStateOf(false) }

private fun readDoneFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeDoneFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun createSecondFlagState(): MutableState<Boolean> = remember { mutableStateOf(false) }

private fun readDismissFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeDismissFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readCounter(state: MutableIntState): Int = state.intValue

private fun writeCounter(state: MutableIntState, value: Int) { state.intValue = value }

private fun showDismissFlag(state: MutableState<Boolean>) { writeDismissFlag(state, true) }

/**
 * Clearing the reason error before raising the flag means a reopened dialog never shows the
 * message left from an earlier failed attempt.
 */
private fun clearReasonAndSetFlag(reasonErrorState: MutableState<String?>, flagState: MutableState<Boolean>) {
    writeReasonError(reasonErrorState, null)
    writeFlag(flagState, true)
}

private fun showDoneFlag(state: MutableState<Boolean>) {
    writeDoneFlag(state, true)
}

private fun clearReasonAndOpen(reasonErrorState: MutableState<String?>, openState: MutableState<Boolean>) {
    writeReasonError(reasonErrorState, null)
    writeOpenFlag(openState, true)
}

/**
 * While a request is in flight the flag stays set, so the dialog remains up until the finally
 * block clears busy.
 */
private fun closeIfNotBusy(busyState: MutableState<Boolean>, flagState: MutableState<Boolean>) {
    if (!readBusyFlag(busyState)) writeFlag(flagState, false)
}

private fun closeOpenFlagIfNotBusy(busyState: MutableState<Boolean>, openState: MutableState<Boolean>) {
    if (!readBusyFlag(busyState)) writeOpenFlag(openState, false)
}

private fun hideDoneFlag(state: MutableState<Boolean>) {
    writeDoneFlag(state, false)
}

/**
 * The done flag is lowered before navigating, so the screen does not show it again if the user
 * comes back.
 */
private fun finishBooking(nav: (String, Any?) -> Unit, b: HomeBooking, doneState: MutableState<Boolean>) {
    writeDoneFlag(doneState, false)
    nav("done", b.id)
}

/**
 * Each call lowers the flag and adds one to the counter, for example 3 becomes 4.
 */
private fun incrementCounterAndHide(doneState: MutableState<Boolean>, counter: MutableIntState) {
    writeDismissFlag(doneState, false)
    writeCounter(counter, readCounter(counter) + 1)
}

private fun incrementCounter(counter: MutableIntState) {
    writeCounter(counter, readCounter(counter) + 1)
}

private fun startBooking(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    b: HomeBooking,
    context: Context,
    nav: (String, Any?) -> Unit,
    errorState: MutableState<String?>,
    successState: MutableState<String?>,
) {
    // Busy is set synchronously before launch, so the UI sees it right away and the close helpers
    // refuse to dismiss until the job finishes.
    busy.value = true
    scope.launch {
        startBookingJob(b, context, nav, errorState, successState, busy)
    }
}

private suspend fun startBookingJob(
    b: HomeBooking,
    context: Context,
    nav: (String, Any?) -> Unit,
    errorState: MutableState<String?>,
    successState: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        // Clearing both messages first keeps a result from an earlier attempt from showing beside
        // this one.
        errorState.value = null
        successState.value = null
        RuntimeRepositoryProvider.doctorRepository.startHomeBooking(b.id)
        successState.value = "已开始处理预约。"
        // The non-null assertion holds because successState was assigned on the line above in the
        // same coroutine.
        context.toast(successState.value!!)
        nav("doctor_homePro", b.id)
    } catch (e: Exception) {
        // Every failure maps to the same generic text, and the exception details are not shown.
        val msg = DadKioskStrings.Generic
        errorState.value = msg
        context.toast(msg)
    } finally {
        // Runs on both success and failure, so busy never stays stuck at true.
        busy.value = false
    }
}

private suspend fun submitReasonJob(
    b: HomeBooking,
    reason: String,
    otherText: MutableState<String>,
    context: Context,
    nav: (String, Any?) -> Unit,
    showDialog: MutableState<Boolean>,
    reasonError: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        // If reason is "other" and the text is "no car", the text "no car" is sent. Any other
        // code, for example "busy", is sent as is.
        val n = if (reason == "other" && otherText.value.isNotBlank()) otherText.value else reason
        RuntimeRepositoryProvider.doctorRepository.reviewHomeBooking(b.id, n)
        // The dialog is closed only after the review call succeeds. On failure it stays open and
        // shows the error instead.
        showDialog.value = false
        context.toast("预约暂不受理。")
        nav("dashboard", null)
    } catch (e: Exception) {
        reasonError.value = DadKioskStrings.Generic
    } finally {
        busy.value = false
    }
}

private fun validateReasonAndSubmit(
    scope: CoroutineScope,
    reason: MutableState<String?>,
    otherText: MutableState<String>,
    reasonError: MutableState<String?>,
    busy: MutableState<Boolean>,
    b: HomeBooking,
    context: Context,
    nav: (String, Any?) -> Unit,
    showDialog: MutableState<Boolean>,
) {
    // A reason must be chosen; "other" additionally needs written text.
    val sel = reason.value
    // With nothing selected the error is chooseReason. With "other" and only blank text it is
    // writeReason. Otherwise the error is cleared.
    if (sel == null) reasonError.value = HomeBookText.chooseReason()
    else if (sel == "other" && otherText.value.isBlank()) reasonError.value = HomeBookText.writeReason()
    else reasonError.value = null
    // The job launches only when validation left no error, and busy is raised first so the dialog
    // cannot close during submission.
    if (reasonError.value == null && sel != null) {
        busy.value = true
        scope.launch {
            submitReasonJob(b, sel, otherText, context, nav, showDialog, reasonError, busy)
        }
    }
}
