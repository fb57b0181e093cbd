/*
 * Supplies the add button's label and add icon, never showing busy. With onWrite set, newLabel
 * wins, falling back to "New patient + prescription"; without it, plain "New patient".
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class RxPatientsPaneNewButtonContent(private val onWrite: ((RxTarget) -> (() -> Unit))?, private val newLabel: String?) { @Composable operator fun RowScope.invoke() { com.garreto.blood.core.ui.ButtonContent(busy = false, label = if (onWrite != null) newLabel ?: com.garreto.blood.core.tr("New patient + prescription", "নতুন রোগী + প্রেসক্রিপশন") else com.garreto.blood.core.tr("New patient", "নতুন রোগী"), icon = com.garreto.blood.R.drawable.ic_add) } }
