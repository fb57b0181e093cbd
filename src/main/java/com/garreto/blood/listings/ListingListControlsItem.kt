/*
 * Gives the list's controls row in two forms: a class whose invoke takes the LazyItemScope as an
 * argument, and a scope extension. Both just run the controls composable.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ListingListControlsItem(
    private val controls: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        controls()
    }
}

/** Body of the list's "controls" item. */
@Suppress("NamingConvention")
@Composable
internal fun LazyItemScope.ListingListControlsItem(
    controls: @Composable () -> Unit,
) = controls()
