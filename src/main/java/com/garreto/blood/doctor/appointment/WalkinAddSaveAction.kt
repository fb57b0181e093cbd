/*
 * Turns a click into a coroutine on the given scope. Each invoke launches a new
 * WalkinAddSaveCoroutine, which reads key, name and phone when it runs rather than when the action
 * was built.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler of the walk-in save button: launches [WalkinAddSaveCoroutine] on [scope].
 */
internal class WalkinAddSaveAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val onSave: suspend (key: String, name: String, phone: String) -> Unit,
    private val key: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch { WalkinAddSaveCoroutine(busy, errorMsg, onSave, key, name, phone).run() }
    }
}
