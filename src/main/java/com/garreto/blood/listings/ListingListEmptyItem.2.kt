package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Body of the list's "empty" item. */
@Suppress("NamingConvention")
@Composable
internal fun LazyItemScope.ListingListEmptyItem(
    empty: @Composable () -> Unit,
) = empty()
