/*
 * Returns a composable button body that reads busy.value as it composes, so ButtonContent gets the
 * current busy flag together with the Remove label.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal fun uniqueOfflineDevicesRemoveButtonContent(
    busy: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    ButtonContent(busy.value, tr("Remove", "সরান"))
}
