/*
 * Gives the list's empty row in two forms: a class whose invoke takes the LazyItemScope as an
 * argument, and a scope extension. Both only run the empty composable.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ListingListEmptyItem(
    private val empty: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        empty()
    }
}

/** Body of the list's "empty" item. */
@Suppress("NamingConvention")
@Composable
internal fun LazyItemScope.ListingListEmptyItem(
    empty: @Composable () -> Unit,
) = empty()
