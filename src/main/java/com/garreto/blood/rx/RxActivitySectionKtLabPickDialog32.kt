/*
 * Shows the current error message from the shared state in a SendErrorBar, and reading value here
 * makes it redraw whenever that state changes.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RxActivitySectionKtLabPickDialog32(private val errorMsgDelegate: MutableState<String?>) {

    @Composable
    operator fun invoke() {
        SendErrorBar(errorMsgDelegate.value)
    }
}
