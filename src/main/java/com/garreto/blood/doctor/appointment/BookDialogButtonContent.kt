/*
 * Renders the booking button's label by passing the current busy value and the localized "Send
 * request" text to ButtonContent, so the label reflects busy on each recomposition.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class BookDialogButtonContent(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        ButtonContent(busy.value, tr("Send request", "অনুরোধ পাঠান"))
    }
}
