/*
 * Wraps the pharmacy find requests in a full-width column with 16 dp padding, stacked from the top
 * and aligned to the start.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver only limits where this can be called, since the body never uses it.
 */
@Composable
fun ColumnScope.PharmacyFindCardContent() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PharmacyFindRequests()
    }
}
