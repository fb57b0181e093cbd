/*
 * Builds the diet editor's top bar and wraps its close callback so that it runs only when busy
 * holds false.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.ui.BackTopBar

// ── Diyet editörü: üst çubuk ──
@Composable
internal fun DietEditorTopBar(onClose: () -> Unit, busy: MutableState<Boolean>) {
    val es = DietText
    // Kayıt sürerken (busy) geri tuşu yok sayılır.
    val safeClose = remember(onClose) { { closeDietEditorUnlessBusy(onClose, busy) } }
    BackTopBar(es.newTitle(), safeClose)
}

internal fun closeDietEditorUnlessBusy(onClose: () -> Unit, busy: MutableState<*>) {
    // busy.value is cast to Boolean, so a null or non-Boolean value throws instead of closing.
    if (!(busy.value as Boolean)) {
        onClose()
    }
}
