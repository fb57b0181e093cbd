/*
 * Renders the "No" button of the stock-changed prompt. It only sets the shared `changed` state to
 * null, which closes the prompt without sending anything.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

internal class StockAdjustDialogDismiss(
    private val changed: MutableState<Double?>
) {
    @Composable
    operator fun invoke() {
        // There are no keys, so this lambda keeps the first `changed` holder it saw across
        // recompositions.
        val onClick = remember { { changed.value = null } }
        TextButton(
            onClick,
            Modifier.heightIn(min = 48.dp)
        ) {
            Text(tr("No", "না"))
        }
    }
}
