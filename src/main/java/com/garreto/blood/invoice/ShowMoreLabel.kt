/*
 * Content for the show-more button, passing the loading flag along with an English label and its
 * Bengali counterpart.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.ShowMoreLabel(more: androidx.compose.runtime.MutableState<Boolean>) {
    ButtonContent(
        more.value,
        tr("Show more", "আরও দেখুন"),
    )
}
