/*
 * Shows the Submit label through ButtonContent and passes it the busy flag, which RatingSubmit
 * sets while a submission runs.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.RatingSubmitButton(busy: MutableState<Boolean>) {
    ButtonContent(
        busy.value,
        tr("Submit", "জমা দিন"),
    )
}
