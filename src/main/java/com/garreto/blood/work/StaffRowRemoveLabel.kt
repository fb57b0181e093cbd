package com.garreto.blood.work

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The red label of a staff row's remove button. */
@Composable
fun RowScope.StaffRowRemoveLabel(scheme: ColorScheme) {
    // The scheme's error colour marks removal as destructive.
    Text(StaffWords.remove(), color = scheme.error)
}
