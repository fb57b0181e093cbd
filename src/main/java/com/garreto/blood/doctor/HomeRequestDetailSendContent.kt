package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

/** Content of the "send reason" button; shows progress while busy. */
@Composable
internal fun HomeRequestDetailSendContent(busy: MutableState<Boolean>) {
    // The progress indicator follows busy.value, so any write to busy redraws it.
    ButtonContent(busy.value, HomeBookText.sendReason())
}
