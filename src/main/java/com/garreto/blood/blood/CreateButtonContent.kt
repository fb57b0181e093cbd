/*
 * Returns the row content for the create-request button, passing the current busy flag to
 * ButtonContent with a translated label and send icon.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal fun createButtonContent(
    busy: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    ButtonContent(busy.value, tr("Create Request", "রিকোয়েস্ট দিন"), R.drawable.ic_send)
}
