/*
 * Lays out the advance amount section inside the caller's column: a semibold title, a full-width
 * money field and a muted hint underneath.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The advance amount field with its title and hint. */
@Composable
fun ColumnScope.HomeAdvanceInput(advance: MutableState<String>) {
    Text(HomeSetText.advance(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    // The field edits the caller's advance state in place, keeping the raw typed string, and the
    // same advance text is passed to the field again.
    HomeMoneyInput(
        advance.value, { advance.value = it }, HomeSetText.advance(),
        modifier = Modifier.fillMaxWidth(), testTag = "home_pay_advance_amount", optional = true,
    )
    Text(HomeSetText.advanceHint(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
