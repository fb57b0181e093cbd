package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

// Content of the "leaving" button; shows progress while busy.
private class SafetyGoButtonContent(
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading busy.value during composition makes this content recompose whenever busy
        // changes.
        ButtonContent(busy.value, SafetyText.leaving())
    }
}
