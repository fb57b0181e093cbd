/*
 * Exposes the shared ButtonContent as a RowScope extension, passing busy and the label straight
 * through.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.homeConfirmButtonContent(busy: Boolean, yes: String) {
    ButtonContent(busy, yes)
}
