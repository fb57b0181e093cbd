/*
 * Reading busy.value inside this composable makes the label recompose when a save starts or ends;
 * the text is tr's English and Bengali pair.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

// The save button's label; ButtonContent reflects the busy state.
@Composable
internal fun RowScope.SaveButtonContent(
    busy: MutableState<Boolean>,
) {
    ButtonContent(
        busy = busy.value,
        label = tr("Save", "সেভ করুন"),
    )
}
