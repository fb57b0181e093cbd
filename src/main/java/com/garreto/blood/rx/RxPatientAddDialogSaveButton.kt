package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Label of the dialog's save button; shows progress while busy. */
@Composable
internal fun RowScope.RxPatientAddSaveButtonContent(busy: MutableState<Boolean>) {
    // Reads busy.value here so the label recomposes when a save starts or ends.
    ButtonContent(busy.value, tr("Save", "সেভ"))
}
