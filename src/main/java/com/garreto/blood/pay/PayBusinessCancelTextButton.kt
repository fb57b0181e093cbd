/*
 * Shows the same tr Cancel Text as PayBusinessCancelText, as a separate RowScope composable with
 * an identical body.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal object PayBusinessCancelTextButton {
    @Composable
    operator fun RowScope.invoke() {
        Text(tr("Cancel", "বাতিল"))
    }
}
