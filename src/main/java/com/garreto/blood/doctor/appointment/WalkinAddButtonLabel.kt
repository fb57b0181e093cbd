package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/**
 * Content of the walk-in dialog's confirm [TextButton]: a [ButtonContent] with the
 * busy state and the "Add to queue" label.
 */
internal class WalkinAddButtonLabel(private val busy: MutableState<Boolean>) {
    /**
     * The RowScope receiver lets this be passed as the button's content lambda; reading busy
     * recomposes the label.
     */
    @Composable
    operator fun RowScope.invoke() {
        ButtonContent(busy.value, tr("Add to queue", "সারিতে যোগ করুন"))
    }
}
