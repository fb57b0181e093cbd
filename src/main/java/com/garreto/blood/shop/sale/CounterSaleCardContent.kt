/*
 * Wraps a caller-supplied cart composable in a padded card body, with a small semibold heading
 * followed by whatever cartPart draws.
 */
package com.garreto.blood.shop.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

@Composable
fun CounterSaleCardContent(
    cartPart: @Composable () -> Unit,
) {
    // The 8 dp spacing applies between the heading and every top-level element cartPart emits,
    // because those become direct children of this column.
    Column(
        Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            tr("This sale", "এই বিক্রি"),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        cartPart()
    }
}
