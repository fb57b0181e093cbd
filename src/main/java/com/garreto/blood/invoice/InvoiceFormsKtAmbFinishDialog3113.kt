/*
 * Row content for the finish-without-receipt button. Reading plainBusy.value here makes this
 * content recompose whenever the busy flag changes, and ButtonContent gets that value with the
 * label.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class InvoiceFormsKtAmbFinishDialog3113(val plainBusy: MutableState<Boolean>) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        ButtonContent(plainBusy.value,
            tr("Finish without receipt",
                "\u09b0\u09b8\u09bf\u09a6 \u099b\u09be\u09a1\u09bc\u09be \u09b6\u09c7\u09b7"), null)
    }
}
