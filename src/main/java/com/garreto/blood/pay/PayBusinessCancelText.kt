/*
 * Shows a Text of tr's result for the Cancel strings, as a composable body run inside a RowScope.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal object PayBusinessCancelText {
    @Composable
    operator fun RowScope.invoke() {
        Text(tr("Cancel", "বাতিল"))
    }
}
