/*
 * Holds an action until Bluetooth can be used: BtGate.run stores the action, and next reads
 * BtPrinter.state to either run it or set step to the dialog to show. rememberBtGate keeps one
 * gate per context, registers the permission and turn-on launchers, whose results feed back into
 * next or denied, and draws the AlertDialog that matches step. That loop repeats until the state
 * is neither NEED_PERMISSION nor OFF or the user cancels. The settings button clears the gate
 * before leaving for the app's system settings page.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.CallPermissions
import com.garreto.blood.core.ui.Button
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

internal class BtGateSettingsButton(
    private val context: Context,
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onSettings =
            remember(context) {
                {
                    // Cancelling drops the pending action, so after the user returns from settings
                    // the action runs only through a fresh run call.
                    gate.cancel()
                    CallPermissions.openAppSettings(context)
                }
            }
        Button(
            onClick = onSettings,
            modifier = Modifier.heightIn(min = 48.dp).testTag("bt_settings"),
        ) {
            Text("Open settings")
        }
    }
}

/**
 * Runs an action once Bluetooth can be used: first it asks for the "Nearby devices" permission
 * and to turn Bluetooth on, each step with its own dialog (see [rememberBtGate]).
 */
class BtGate(private val context: Context) {
    enum class Step { EXPLAIN, DENIED, OFF }

    /** The dialog shown now; null when none is. */
    var step by mutableStateOf<Step?>(null)
    /**
     * Set by run and cleared either just before it is invoked or by cancel, so each stored action
     * runs at most once; a second run before then replaces it.
     */
    private var pending: (() -> Unit)? = null

    fun run(action: () -> Unit) {
        pending = action
        next()
    }

    /** Moves on after a step: runs the action when Bluetooth is ready, else shows the next step. */
    fun next() {
        // Each call reads the live state, so it also serves as the re-check after a permission or
        // turn-on result. In the last branch pending is cleared before the action is invoked, so a
        // run or next from inside the action cannot invoke it again, and step ends as null.
        step = when (BtPrinter.state(context)) {
            BtPrinter.State.NEED_PERMISSION -> Step.EXPLAIN
            BtPrinter.State.OFF -> Step.OFF
            // Without Bluetooth the action runs and reports the failure itself.
            else -> { val a = pending; pending = null; a?.invoke(); null }
        }
    }

    /** The permission request came back refused. */
    fun denied() {
        step = Step.DENIED
    }

    fun cancel() {
        step = null
        pending = null
    }
}

/** A [BtGate] for this screen, with its permission and turn-on requests and its dialogs. */
@Composable
fun rememberBtGate(): BtGate {
    val context = LocalContext.current
    val gate = remember(context) { BtGate(context) }
    // On a grant, next re-checks the state and may then show OFF or run the action; on a refusal,
    // the DENIED dialog is shown.
    val perm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) gate.next() else gate.denied()
    }
    // The result code is ignored: next reads the state again, so if Bluetooth is still off the OFF
    // dialog simply comes back.
    val enable = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { gate.next() }
    // At most one dialog shows, matching step; dismissing any of them outside its buttons cancels
    // the gate.
    when (gate.step) {
        BtGate.Step.EXPLAIN -> AlertDialog(
            onDismissRequest = gate::cancel,
            title = PrinterSetupSlot18,
            text = PrinterSetupSlot19,
            confirmButton = { BtGateAllowButton(perm, gate)() },
            dismissButton = { TextButton(gate::cancel, content = PrinterSetupSlot2) },
        )
        BtGate.Step.DENIED -> AlertDialog(
            onDismissRequest = gate::cancel,
            title = PrinterSetupSlot18,
            text = {
                Text(tr("The Bluetooth permission is off for this app. Allow \u201cNearby devices\u201d in the app's settings.",
                    "\u098f\u0987 \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5\u09c7\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09ac\u09a8\u09cd\u09a7\u0964 \u0985\u09cd\u09af\u09be\u09aa\u09c7\u09b0 \u09b8\u09c7\u099f\u09bf\u0982\u09b8\u09c7 \u201c\u0995\u09be\u099b\u09c7\u09b0 \u09a1\u09bf\u09ad\u09be\u0987\u09b8\u201d \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09a6\u09bf\u09a8\u0964"))
            },
            confirmButton = { BtGateSettingsButton(context, gate)() },
            dismissButton = { BtGateDismissButton(gate)() },
        )
        BtGate.Step.OFF -> AlertDialog(
            onDismissRequest = gate::cancel,
            title = { Text(tr("Bluetooth is off", "\u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5 \u09ac\u09a8\u09cd\u09a7")) },
            text = {
                Text(tr("Turn Bluetooth on to reach the printer.",
                    "\u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0\u09c7 \u09aa\u09cc\u0981\u099b\u09be\u09a4\u09c7 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8\u0964"))
            },
            confirmButton = { BtGateTurnOnButton(enable, context, gate)() },
            dismissButton = { BtGateCancelButton(gate)() },
        )
        null -> Unit
    }
    return gate
}
