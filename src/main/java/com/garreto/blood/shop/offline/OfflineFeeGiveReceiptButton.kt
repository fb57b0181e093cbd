package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/**
 * "Give receipt" button content, showing the busy state while the fee saves.
 */
@Composable
internal fun RowScope.OfflineFeeGiveReceiptButton(busy: MutableState<Boolean>) {
    // Reads busy.value here, so the content recomposes when saving starts and ends.
    ButtonContent(busy.value, tr("Give receipt", "রসিদ দিন"))
}
