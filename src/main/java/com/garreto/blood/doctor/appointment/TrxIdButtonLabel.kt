/*
 * Picks the TrxID button label from whether the payment already holds a reference.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

/** Label of the TrxID button. */
private class TrxIdButtonLabel(
    private val pay: OnlinePay,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A blank ref such as "  " counts as missing, giving "Add TrxID". Any non-blank ref gives
        // "Change TrxID".
        val hasRef = pay.ref.isNotBlank()
        Text(
            text = if (hasRef) tr("Change TrxID", "TrxID \u09ac\u09a6\u09b2\u09be\u09a8") else tr("Add TrxID", "TrxID \u09a6\u09bf\u09a8"),
        )
    }
}
