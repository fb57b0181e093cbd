/*
 * Holds one shared row-content lambda, built once and reused, that draws a report label: a 16 dp
 * flag icon, a 4 dp gap, then text from RatingWords.report().
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/**
 * Composable lambdas that capture no state, kept as single shared instances.
 */
object `ComposableSingletons$PublicRatingsKt` {
    /**
     * As a RowScope extension it runs inside a Row, which places the three children side by side
     * in order.
     */
    internal val lambda_1: @Composable
RowScope.() -> Unit = {
                        AppIcon(R.drawable.ic_flag, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(RatingWords.report(), style = ratingText(13, 20))
                    }
}
