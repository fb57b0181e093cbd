package com.garreto.blood.listings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Body of the list's "messages" item, inset by the listing gutter. */
@Suppress("NamingConvention")
@Composable
internal fun LazyItemScope.ListingListMessagesItem(
    messages: @Composable () -> Unit,
) = Column(Modifier.padding(horizontal = LISTING_GUTTER)) { messages() }
