/*
 * Labels the dialog's dismiss button "Close" while a request is waiting and "Cancel" otherwise,
 * through tr.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.CorrectionRequestDialogLabel(waiting: Boolean) {
    Text(
        if (waiting)
            tr("Close", "বন্ধ করুন")
        else
            tr("Cancel", "বাতিল")
    )
}
