/*
 * Renders the receipt button's content by passing the shared busy flag and a two-language label
 * from tr to ButtonContent, so it recomposes when the flag changes.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Label of the "Give receipt" button, reflecting the busy state. */
internal class LabBillButtonLabel(private val busy: androidx.compose.runtime.MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() =
            ButtonContent(
                    busy = busy.value,
                    label = tr("Give receipt", "রসিদ দিন")
            )
}
