/*
 * Builds the full-screen receipt-printer setup dialog in Compose. PrinterSetupDialog owns all the
 * mutable state: the choice, the logo, the busy flag, two messages and a refresh counter.
 * PrinterSetupDialogContent passes that state on to the stateless PrinterSetupBody as plain values
 * and callbacks. The callbacks are small top-level functions that write back into the same state,
 * and each change of printer choice here goes through save. Bluetooth state and the paired list
 * are read again whenever the counter changes. The test print runs on the given coroutine scope.
 */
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
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import java.io.File

/**
 * Connects the state holders to PrinterSetupBody. It reads each MutableState's value for display
 * and wraps each action in a lambda remembered against the objects it captures. The lambdas
 * capture the MutableState holders rather than their values, so a remembered lambda still reads
 * the current choice when it is called.
 */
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
        // Arguments are positional and must follow PrinterSetupBody's order: onRefresh,
        // onOpenBluetooth, onPick, onChange, onPickLogo, onRemoveLogo, onTest.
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
        // Being inline lets the block call suspend functions, as launchPrint does with
        // withContext.
        Result.success(block())
    } catch (e: Throwable) {
        // TimeoutCancellationException is itself a CancellationException. Without the second
        // check, a timeout would be rethrown rather than reported. Any other cancellation must
        // propagate so the coroutine really stops.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }

private fun incrementTick(tick: MutableIntState) {
    // Any new value invalidates the remember(tick.intValue) calls in PrinterSetupDialog, so the
    // Bluetooth state and paired devices are read again.
    tick.intValue = tick.intValue + 1
}

/**
 * The refresh action is not run directly; it is passed as a block to gate.run, as the test print
 * is in onRunGate.
 */
private fun onTickGate(gate: BtGate, tick: MutableIntState) = gate.run { incrementTick(tick) }

private fun openBluetoothSettings(context: Context, errorMsg: MutableState<String?>) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. If the call
    // throws, for example because nothing handles the settings action, the user gets a text hint
    // instead.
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
    // Only address and name are replaced, so paper, logo and the other settings carry over.
    // Clearing both messages drops the result of an earlier test print, which referred to another
    // device.
    save(context, choice, choice.value.copy(address = device.address, name = device.name))
    infoMsg.value = null
    errorMsg.value = null
}

private fun onSaveChoice(context: Context, choice: MutableState<PrinterChoice>, picked: PrinterChoice) =
    save(context, choice, picked)

private fun launchLogoPicker(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>) {
    // The picked image comes back in the result callback set up in PrinterSetupDialog, not here.
    launcher.launch(PickVisualMediaRequest())
}

private fun removeLogo(context: Context, logo: MutableState<Bitmap?>, choice: MutableState<PrinterChoice>) {
    // The stored file goes first, then the bitmap on screen, then the choice is saved with logo =
    // false, so the prefs no longer claim a logo.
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
    // On a scope from rememberCoroutineScope, this job is cancelled when the dialog leaves
    // composition.
    scope.launch {
        // Setting busy disables the test button until the attempt ends. Clearing both messages
        // keeps an old result from showing beside a new one.
        busy.value = true; errorMsg.value = null; infoMsg.value = null
        runCatchingCancellable {
            // Taken once, so the address, parts and legacy flag all come from the same choice even
            // if the user edits settings while the parts are built.
            val current = choice.value
            // Builds the parts on Dispatchers.Default, off the main thread.
            val parts = withContext(Dispatchers.Default) { printerParts(context, current) }
            BtPrinter.send(context, current.address, parts, current.legacy)
        }.onSuccess { infoMsg.value = tr("Sent. If the Bangla letters and the QR look right, the printer is ready.", "পাঠানো হয়েছে। বাংলা অক্ষর আর QR ঠিকমতো এলে প্রিন্টার তৈরি।") }
            .onFailure { errorMsg.value = BtPrinter.errorText(it) }
        // Runs after either success or failure. A cancellation is rethrown before reaching this
        // line, but the dialog state goes away with the scope anyway.
        busy.value = false
    }
}

/** Keeps the printer choice on screen and on disk. */
internal fun save(context: Context, choice: MutableState<PrinterChoice>, c: PrinterChoice) {
    choice.value = c
    PrinterPrefs.save(context, c)
}

/** The receipt-printer setting: Bluetooth state, the paired printer, paper, logo and a test print. */
@Composable
fun PrinterSetupDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gate = rememberBtGate()
    // Starts at 0; only its changes matter, not its value.
    val tick = remember { mutableIntStateOf(0) }
    // Keyless remember: the saved choice and logo are read from PrinterPrefs once per entry into
    // composition, not on each recomposition.
    val choice = remember { mutableStateOf(PrinterPrefs.get(context)) }
    val logo = remember { mutableStateOf(PrinterPrefs.loadLogo(context)) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    // A null uri means the user backed out, and nothing changes. After a successful save, the
    // bitmap is reloaded from PrinterPrefs rather than decoded from the uri, so the screen shows
    // what was stored.
    val pickLogo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            if (PrinterPrefs.saveLogo(context, uri)) {
                logo.value = PrinterPrefs.loadLogo(context)
                save(context, choice, choice.value.copy(logo = true))
            } else errorMsg.value = tr("Couldn't read that picture", "\u099b\u09ac\u09bf\u099f\u09bf \u09aa\u09a1\u09bc\u09be \u0997\u09c7\u09b2 \u09a8\u09be")
        }
    }
    // Coming back from the phone's settings re-reads the Bluetooth state and the paired list.
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        // An observer added while the owner is already resumed receives ON_RESUME at once, so the
        // counter goes from 0 to 1 right after the first composition and both values below are
        // read a second time.
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) tick.intValue++ }
        owner.lifecycle.addObserver(observer)
        // The owner and observer are handed over for the disposal that runs when the effect leaves
        // composition or the owner changes.
        PrinterSetupDisposable(owner, observer)
    }
    val state = remember(tick.intValue) { BtPrinter.state(context) }
    // Keyed on both, so a counter bump reads the state and the paired list together.
    val devices = remember(tick.intValue, state) { BtPrinter.paired(context) }
    FullScreenDialog(onDismiss) {
        PrinterSetupDialogContent(onDismiss, state, devices, gate, context, pickLogo, scope,
            choice, logo, busy, errorMsg, infoMsg, tick)
    }
}

@Composable
fun PrinterSetupBody(
    state: BtPrinter.State,
    devices: List<BtDevice>,
    choice: PrinterChoice,
    logo: Bitmap?,
    busy: Boolean,
    error: String?,
    info: String?,
    onRefresh: () -> Unit,
    onOpenBluetooth: () -> Unit,
    onPick: (BtDevice) -> Unit,
    onChange: (PrinterChoice) -> Unit,
    onPickLogo: () -> Unit,
    onRemoveLogo: () -> Unit,
    onTest: () -> Unit,
) {
    // Scrolls vertically so the sections stay reachable on short screens. The test tag names the
    // whole form for UI tests.
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp).testTag("printer_setup"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // NEED_PERMISSION and OFF share one branch. Its button calls onRefresh, which bumps the
        // counter so both values are read again. The paired list appears only when the state is
        // READY.
        when (state) {
            BtPrinter.State.NO_BLUETOOTH -> ErrorText(tr("This phone has no Bluetooth.", "\u098f\u0987 \u09ab\u09cb\u09a8\u09c7 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5 \u09a8\u09c7\u0987\u0964"))
            BtPrinter.State.NEED_PERMISSION, BtPrinter.State.OFF -> {
                Text(tr("Allow Bluetooth and turn it on to see the paired printers.",
                    "\u099c\u09cb\u09a1\u09bc\u09be \u09b2\u09be\u0997\u09be\u09a8\u09cb \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0 \u09a6\u09c7\u0996\u09a4\u09c7 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5\u09c7\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09a6\u09bf\u09a8 \u0993 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8\u0964"))
                Button(onRefresh, Modifier.heightIn(min = 48.dp).testTag("printer_allow"), content = PrinterSetupSlot1)
            }
            BtPrinter.State.READY -> {
                Text(tr("Paired printers", "\u099c\u09cb\u09a1\u09bc\u09be \u09b2\u09be\u0997\u09be\u09a8\u09cb \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0"), style = MaterialTheme.typography.titleSmall)
                if (devices.isEmpty()) Text(tr("No paired device. Pair the printer in the phone's Bluetooth first.",
                    "\u0995\u09cb\u09a8\u09cb \u099c\u09cb\u09a1\u09bc\u09be \u09a1\u09bf\u09ad\u09be\u0987\u09b8 \u09a8\u09c7\u0987\u0964 \u0986\u0997\u09c7 \u09ab\u09cb\u09a8\u09c7\u09b0 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5\u09c7 \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0 \u099c\u09cb\u09a1\u09bc\u09be \u09b2\u09be\u0997\u09be\u09a8\u0964"))
                // The row and its radio button both call onPick. A row is checked when its address
                // equals choice.address, so if the saved address matches no paired device, no row
                // is checked.
                for (d in devices) Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { onPick(d) }.testTag("printer_device_${d.address}"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(d.address == choice.address, { onPick(d) })
                    Text(d.name, Modifier.weight(1f))
                }
                OutlinedButton(onOpenBluetooth, Modifier.heightIn(min = 48.dp), content = PrinterSetupSlot10)
            }
        }
        Text(tr("Paper", "\u0995\u09be\u0997\u099c"), style = MaterialTheme.typography.titleSmall)
        // FlowRow wraps the paper chips onto further lines when they don't fit in one row.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { PrinterPaperChips(choice, onChange).run { Content() } }
        PrinterSettingsSection(choice, onChange, logo, onPickLogo, MaterialTheme.colorScheme, onRemoveLogo).Content()
        ErrorText(error)
        InfoText(info)
        // Enabled only with a chosen printer and no print running. busy is also passed to
        // ButtonContent.
        Button(onTest, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("printer_test"), enabled = choice.hasPrinter && !busy) {
            ButtonContent(busy, tr("Test print", "\u099f\u09c7\u09b8\u09cd\u099f \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f"), R.drawable.ic_print)
        }
    }
}
