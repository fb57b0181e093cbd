/*
 * Fills a button row with ButtonContent, passing the current value of the caller's busy flag and a
 * Save label.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.OfflinePaySaveButtonContent(busy: MutableState<Boolean>) {
    ButtonContent(busy.value, tr("Save", "রাখুন"))
}
