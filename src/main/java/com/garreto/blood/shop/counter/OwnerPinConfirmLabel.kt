package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

/** Label of the owner PIN confirm button, showing progress while [busy]. */
@Composable
internal fun RowScope.OwnerPinConfirmLabel(busy: MutableState<Boolean>) {
    // busy.value is read during composition, so the label follows busy as it changes.
    ButtonContent(busy.value, StaffText.ok())
}
