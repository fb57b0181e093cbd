/*
 * Passes the shared busy flag's current value and the translated Confirm label to ButtonContent to
 * fill the dialog's confirm button.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.DonationDateConfirmContent(busy: MutableState<Boolean>) {
    ButtonContent(
        busy.value,
        tr("Confirm", "নিশ্চিত করুন")
    )
}
