/*
 * Supplies the save button's row content from busy and the localized "Add" text.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.WalkinSaveButtonLabel(busy: MutableState<Boolean>) {
    // Reading busy.value here makes the label recompose when busy flips.
    ButtonContent(busy.value, tr("Add", "যোগ করুন"))
}
