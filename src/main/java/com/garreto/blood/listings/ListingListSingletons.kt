/*
 * Holds seven composable lambdas that read no outside state, each built once as a field of this
 * object so every caller reuses the same instance rather than a fresh lambda.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable lambdas that capture no state, kept as single shared instances.
 */
object `ComposableSingletons$ListingListKt` {
    internal val lambda_1: (@Composable () -> Unit) = { StatusBarSpacer() }
    /**
     * The Int parameter is ignored here and in lambda_3, so every list item draws the same
     * content.
     */
    internal val lambda_2: (@Composable LazyItemScope.(Int) -> Unit) = { BackIcon() }
    internal val lambda_3: (@Composable LazyItemScope.(Int) -> Unit) = { DividerHairline() }
    internal val lambda_4: (@Composable () -> Unit) = { ListingBody() }
    internal val lambda_5: (@Composable () -> Unit) = { Spacer(Modifier.height(14.dp)) }
    internal val lambda_6: (@Composable () -> Unit) = { QueryClearIcon() }
    internal val lambda_7: (@Composable () -> Unit) = { Spacer(Modifier.height(10.dp)) }
}
