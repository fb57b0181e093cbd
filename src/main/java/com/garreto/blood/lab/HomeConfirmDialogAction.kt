/*
 * Wraps the home-visit confirmation as a plain no-argument callback; each invoke launches
 * submitHomeConfirm in the given scope with the shared dialog states, so date, time and note are
 * read when the coroutine runs, not at construction.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.garreto.blood.rx.LabOrder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeConfirmDialogAction(
    private val order: LabOrder,
    private val date: MutableLongState,
    private val time: MutableState<String>,
    private val note: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch { submitHomeConfirm(busy, errorMsg, order, date, time, note, onDone) }
    }
}
