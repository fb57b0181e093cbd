package com.garreto.blood.lab

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog


/** Confirm button of the home-decline dialog; disabled while a send is in progress. */
internal class HomeDeclineDialog3(
    private val scope: CoroutineScope,
    private val order: LabOrder,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val note: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The button is enabled only while busy is false, so repeat taps cannot launch another
        // send until busy clears.
        TextButton({
            scope.launch {
                // The send runs in the caller's scope, not in composition, so it can suspend
                // without blocking recomposition.
                sendDecline(busy, errorMsg, order, note, onDone)
            }
        }, enabled = !busy.value) { HomeDeclineButtonContent(busy)(this) }
    }
}

/** The lab says it can't go to the patient's home; the request stays for a lab visit. */
@Composable
fun HomeDeclineDialog(order: LabOrder, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    FormDialog(
        tr("Can't go to the home?", "বাসায় যেতে পারবেন না?"), { if (!busy.value) onDismiss() },
        { HomeDeclineDialogContent(note, errorMsg)() },
        { HomeDeclineDialog3(scope, order, onDone, busy, errorMsg, note)() },
        { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Back", "ফিরে যান")) } },
    )
}
