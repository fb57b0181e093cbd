package com.garreto.blood.lab

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@JvmSuppressWildcards
private class HomeConfirmDialogContent(
    private val scope: CoroutineScope,
    private val order: LabOrder,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val date: MutableLongState,
    private val time: MutableState<String>,
    private val note: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed only on scope, order and onDone. The state holders are passed by reference, so the
        // launched send reads the current date, time and note when clicked.
        val onConfirmHome: () -> Unit = remember(scope, order, onDone) {
            { scope.launch { sendHomeConfirm(busy, errorMsg, order, date, time, note, onDone) } }
        }
        // Disabled while a send runs, so a second launch cannot start, and until a time is
        // entered.
        TextButton(onClick = onConfirmHome, enabled = !busy.value && time.value.isNotBlank()) {
            ButtonContent(busy.value, tr("Tell the patient", "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8"), R.drawable.ic_send)
        }
    }

}
