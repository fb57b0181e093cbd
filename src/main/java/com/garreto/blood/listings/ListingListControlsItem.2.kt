package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Body of the list's "controls" item. */
@Suppress("NamingConvention")
@Composable
internal fun LazyItemScope.ListingListControlsItem(
    controls: @Composable () -> Unit,
) = controls()
