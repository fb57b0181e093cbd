/*
 * Shows a back top bar with a translated title and the add-by-code action, only when a back
 * callback is given.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
fun MyPrescriptionsTopBar(
    onBack: (() -> Unit)?,
    claiming: MutableState<Boolean>,
) {
    if (onBack != null) BackTopBar(tr("My prescriptions", "আমার প্রেসক্রিপশন"), onBack, actions = { MyPrescriptionsBody4(claiming) })
}
