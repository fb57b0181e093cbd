/*
 * Draws the list's messages row inside a Column inset by the listing gutter. It comes in two
 * forms: a class whose invoke takes the LazyItemScope as an argument, and a scope extension.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class ListingListMessagesItem(
    private val messages: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Top arrangement and Start alignment are the Column defaults, so the class form and the
        // extension form lay the messages out the same way.
        Column(
            modifier = Modifier.padding(horizontal = LISTING_GUTTER),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            messages()
        }
    }
}

/** Body of the list's "messages" item, inset by the listing gutter. */
@Suppress("NamingConvention")
@Composable
internal fun LazyItemScope.ListingListMessagesItem(
    messages: @Composable () -> Unit,
) = Column(Modifier.padding(horizontal = LISTING_GUTTER)) { messages() }
