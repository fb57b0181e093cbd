/*
 * Renders the dismiss button's label as plain text inside the button's row.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AskDialogNoButtonContent(
    private val no: String,
) {
    @Composable
    fun RowScope.Content() {
        Text(text = no)
    }
}
