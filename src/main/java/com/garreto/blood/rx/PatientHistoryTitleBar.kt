/*
 * Shows a back top bar titled with the target's name, or a translated "Patient" when that name is
 * blank.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
internal fun PatientHistoryTitleBar(t: RxTarget, onDismiss: () -> Unit) {
    val name = t.name
    BackTopBar(if (name.isBlank()) tr("Patient", "রোগী") else name, onDismiss)
}
