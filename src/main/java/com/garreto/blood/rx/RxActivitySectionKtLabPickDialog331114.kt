/*
 * Binds one lab option and the dialog's shared send state into a click handler with no arguments.
 * Each call forwards everything to labPickDialogSend, so one handler object serves one option.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.lab.LabOption

import kotlinx.coroutines.CoroutineScope

internal class RxActivitySectionKtLabPickDialog331114(private val o: LabOption,
                                                       private val chosen: SnapshotStateList<String>,
                                                       private val scope: CoroutineScope,
                                                       private val busyDelegate: MutableState<String?>,
                                                       private val sendingDelegate: MutableState<LabOption?>,
                                                       private val errorMsgDelegate: MutableState<String?>,
                                                       private val rx: Rx,
                                                       private val onSent: (String, Boolean) -> Unit) : Function0<Unit> {

    override fun invoke() {
        // o is moved from the first field to the last argument to match labPickDialogSend's
        // parameter order.
        labPickDialogSend(chosen, scope, busyDelegate, sendingDelegate, errorMsgDelegate, rx, onSent, o)
    }
}
