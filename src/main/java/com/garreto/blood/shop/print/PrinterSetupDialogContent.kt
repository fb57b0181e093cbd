package com.garreto.blood.shop.print

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.Settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PrinterSetupDialogContent(
    onDismiss: () -> Unit,
    state: BtPrinter.State,
    devices: List<BtDevice>,
    gate: BtGate,
    context: Context,
    pickLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, *>,
    scope: CoroutineScope,
    choice: MutableState<PrinterChoice>,
    logo: MutableState<Bitmap?>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    tick: MutableIntState,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BackTopBar(tr("Receipt printer", "রসিদের প্রিন্টার"), onDismiss)
        PrinterSetupBody(
            state,
            devices,
            choice.value,
            logo.value,
            busy.value,
            errorMsg.value,
            infoMsg.value,
            remember(gate) { { onTickGate(gate, tick) } },
            remember(context) { { openBluetoothSettings(context, errorMsg) } },
            remember(context) { { device: BtDevice -> onDeviceSelected(context, choice, infoMsg, errorMsg, device) } },
            remember(context) { { picked: PrinterChoice -> onSaveChoice(context, choice, picked) } },
            remember(pickLogo) { { launchLogoPicker(pickLogo) } },
            remember(context) { { removeLogo(context, logo, choice) } },
            remember(gate, scope, context) { { onRunGate(gate, scope, busy, errorMsg, infoMsg, context, choice) } },
        )
    }
}

// Like runCatching, but lets coroutine cancellation through; timeouts are still caught.
private inline fun <T> runCatchingCancellable(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // On the JVM, kotlinx's CancellationException is this same java.util.concurrent type, so a
        // cancelled scope still stops the coroutine. TimeoutCancellationException is a subclass,
        // so the exclusion turns a timeout into an ordinary failure that can be shown.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }

private fun incrementTick(tick: MutableIntState) {
    tick.intValue = tick.intValue + 1
}

private fun onTickGate(gate: BtGate, tick: MutableIntState) = gate.run { incrementTick(tick) }

private fun openBluetoothSettings(context: Context, errorMsg: MutableState<String?>) {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any failure, such as no
    // settings screen, shows the fallback message instead.
    runCatchingCancellable { context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        .onFailure { errorMsg.value = tr("Open Bluetooth from the phone's settings", "ফোনের সেটিংস থেকে ব্লুটুথ খুলুন") }
}

private fun onDeviceSelected(
    context: Context,
    choice: MutableState<PrinterChoice>,
    infoMsg: MutableState<String?>,
    errorMsg: MutableState<String?>,
    device: BtDevice,
) {
    // Keep the other saved fields and replace only the device, then drop messages from the
    // previous device.
    save(context, choice, choice.value.copy(address = device.address, name = device.name))
    infoMsg.value = null
    errorMsg.value = null
}

private fun onSaveChoice(context: Context, choice: MutableState<PrinterChoice>, picked: PrinterChoice) =
    save(context, choice, picked)

private fun launchLogoPicker(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>) {
    launcher.launch(PickVisualMediaRequest())
}

private fun removeLogo(context: Context, logo: MutableState<Bitmap?>, choice: MutableState<PrinterChoice>) {
    // Deletes the stored logo, clears the shown bitmap, then saves hasLogo = false.
    PrinterPrefs.removeLogo(context); logo.value = null; save(context, choice, choice.value.copy(logo = false))
}

private fun onRunGate(
    gate: BtGate,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    context: Context,
    choice: MutableState<PrinterChoice>,
) = gate.run {
    launchPrint(scope, busy, errorMsg, infoMsg, context, choice)
}

private fun launchPrint(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    context: Context,
    choice: MutableState<PrinterChoice>,
) {
    scope.launch {
        // Clear earlier messages first, so only this run's outcome is shown.
        busy.value = true; errorMsg.value = null; infoMsg.value = null
        runCatchingCancellable {
            // Read the choice once, so edits made during the send cannot mix two settings into one
            // job.
            val current = choice.value
            // Parts are built on Dispatchers.Default to keep the UI thread free, from the same
            // snapshot the send uses.
            val parts = withContext(Dispatchers.Default) { printerParts(context, current) }
            BtPrinter.send(context, current.address, parts, current.legacy)
        }.onSuccess { infoMsg.value = tr("Sent. If the Bangla letters and the QR look right, the printer is ready.", "পাঠানো হয়েছে। বাংলা অক্ষর আর QR ঠিকমতো এলে প্রিন্টার তৈরি।") }
            .onFailure { errorMsg.value = BtPrinter.errorText(it) }
        // Reached after both success and failure, since both are caught above.
        busy.value = false
    }
}
