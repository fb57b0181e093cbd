package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

/**
 * Shows an "Opens:" label from tr, with the openAt string formatted by Weekdays.time appended.
 */
@Composable
private fun RowScope.OpenAtLabel(openAt: MutableState<String>) {
    Text(tr("Opens: ", "খোলার সময়: ") + Weekdays.time(openAt.value))
}
