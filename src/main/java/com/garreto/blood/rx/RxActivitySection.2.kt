package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.userText
import com.garreto.blood.lab.LabOption
import com.garreto.blood.lab.LabOptions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * These accessor pairs only read or write the given state; a write causes any composable reading
 * it to recompose.
 */
private fun labPickDialogText190(state: MutableState<String?>): String? = state.value

private fun setLabPickDialogText191(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickDialogCount193(state: MutableState<Int?>): Int? = state.value

private fun setLabPickDialogCount194(state: MutableState<Int?>, count: Int?) {
    state.value = count
}

private fun labPickDialogOptions196(state: MutableState<LabOptions?>): LabOptions? = state.value

private fun setLabPickDialogOptions197(state: MutableState<LabOptions?>, options: LabOptions?) {
    state.value = options
}

private fun labPickDialogText199(state: MutableState<String?>): String? = state.value

private fun setLabPickDialogText200(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickDialogText202(state: MutableState<String?>): String? = state.value

private fun setLabPickDialogText203(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickDialogFlag205(state: MutableState<Boolean>): Boolean = state.value

private fun setLabPickDialogFlag206(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun labPickDialogSelected208(state: MutableState<LabOption?>): LabOption? = state.value

private fun setLabPickDialogSelected209(state: MutableState<LabOption?>, option: LabOption?) {
    state.value = option
}

private fun labPickDialogFlag212(state: MutableState<Boolean>): Boolean = state.value

private fun setLabPickDialogFlag213(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * Text and count are written one after the other; both states end up holding the values of the
 * same pick.
 */
private fun labPickDialogOnPick216(textState: MutableState<String?>, countState: MutableState<Int?>, text: String?, count: Int?, other: Int?): Unit {
    setLabPickDialogText191(textState, text)
    setLabPickDialogCount194(countState, count)
    return Unit
}

private fun labPickDialogOnClose218(state: MutableState<Boolean>): Unit {
    setLabPickDialogFlag206(state, false)
    return Unit
}

private fun labPickDialogOnClearSelected220(state: MutableState<LabOption?>): Unit {
    setLabPickDialogSelected209(state, null)
    return Unit
}

private fun labPickDialogSend(lab: LabOption, scope: CoroutineScope, busy: MutableState<String?>, selected: MutableState<LabOption?>, errorMsg: MutableState<String?>, rx: Rx, onSent: (String, Boolean) -> Unit, chosen: SnapshotStateList<String>) {
    // At most one lab request runs at a time, and an empty test list has nothing to send.
    if (busy.value != null || chosen.isEmpty()) return
    // Home-collection labs are not sent here; they are stored as the selected lab for a further
    // step.
    if (lab.lab.homeCollection) { selected.value = lab; return }
    scope.launch {
        // Busy holds the lab id rather than a flag, so it identifies which lab is sending.
        busy.value = lab.lab.id; errorMsg.value = null
        val result: Result<JSONObject> = try {
            // The chosen tests are copied with toList, so later edits to the list do not change
            // this request.
            Result.success(RxNet.sendLab(rx.id, lab.lab.id, chosen.toList()))
        } catch (e: Throwable) {
            // A timeout is reported as an error; any other cancellation propagates
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { onSent(lab.lab.name, false) }
            .onFailure { e -> errorMsg.value = e.userText() }
        // Busy is cleared after success and after a reported failure alike, so other labs can be
        // sent afterwards.
        busy.value = null
    }
}

@Composable
fun OnlineOrderDialog(rx: Rx, p: PharmOption, profile: Profile, onDismiss: () -> Unit, home: LastHome? = null, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    var address by remember { mutableStateOf(home?.address ?: "") }
    // A blank saved phone falls back to the profile phone instead of leaving the field empty.
    var phone by remember { mutableStateOf(home?.phone?.takeIf { it.isNotBlank() } ?: profile.phone) }
    var instructions by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    val pausedMessage = DeliveryText.paused(p.closedUntil)

    // Dismissing from outside is ignored while an order is being sent.
    FormDialog(p.name, { if (!busy) onDismiss() }, {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            DeliveryStatusLines(p.isOpenForDelivery, p.minOrder, p.deliveryFee, p.freeOver, p.freeDelivery, pausedMessage)
            WhatGoesInsideNote()
            FormField("Delivery address *", address, { address = it }, footnote = "Area or landmark is enough")
            FormField("Alternative phone (optional)", phone, { phone = it },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), footnote = "So the rider can reach you")
            FormField("Instructions (optional)", instructions, { instructions = it })
            errorMsg?.let { FormError(it) }
        }
    }, {
        // Busy is set before the network call and cleared after it, keeping both buttons disabled
        // in between.
        TextButton(onClick = {
            scope.launch {
                busy = true; errorMsg = null
                runCatching {
                    RxNet.sendOnlineOrder(rx.id, p.id, address, phone, instructions)
                }
                    .onSuccess { onSent() }
                    .onFailure { e -> errorMsg = e.userText() }
                busy = false
            }
        }, enabled = !busy && pausedMessage == null) { Text("Send order") }
    }, {
        androidx.compose.material3.TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
    })
}

private fun onlineOrderDialogText157(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText158(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderDialogText161(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText162(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderDialogText164(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText165(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderDialogFlag167(state: MutableState<Boolean>): Boolean = state.value

private fun setOnlineOrderDialogFlag168(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun onlineOrderDialogText170(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText171(state: MutableState<String?>, s: String?) {
    state.value = s
}

/**
 * Runs the action only while the flag is false, so a click during a send does nothing.
 */
private fun onlineOrderDialogOnClick173(function: () -> Unit, state: MutableState<Boolean>): Unit {
    if (!onlineOrderDialogFlag167(state)) {
        function()
    }
    return Unit
}
