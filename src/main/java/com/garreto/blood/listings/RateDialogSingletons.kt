package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable lambdas that capture no state, kept as single shared instances.
 */
object `ComposableSingletons$RateDialogKt` {
    /**
     * Row content holding only the RateWords.later() label, read on each composition.
     */
    internal val lambda_1: @Composable
RowScope.() -> Unit = { Text(RateWords.later()) }
}
