/*
 * Shows the shop's closing time as a label, with a translated prefix before the stored time
 * string.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

class ShopEditClosesAtLabel(private val closeAt: MutableState<String>) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading closeAt.value here ties the label to that state, so Compose redraws it when the
        // closing time changes.
        Text(tr("Closes ", "বন্ধ ") + Weekdays.time(closeAt.value))
    }
}
