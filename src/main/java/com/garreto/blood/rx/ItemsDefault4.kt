/*
 * Draws one card per lazy list index: it takes the review at that index and shows it in a Card
 * tinted with the theme's low surface container colour, passing a shared reading state to its
 * content.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// One review card in the lazy list.
class ItemsDefault4(private val items: List<RxReview>, private val readingState: MutableState<String?>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside items throws.
        val review = items[index]
        val colorScheme = MaterialTheme.colorScheme
        Card(
            colors = CardDefaults.cardColors(containerColor = colorScheme.surfaceContainerLow)
        ) {
            // Every card from this instance gets the same readingState, so they all share one
            // value.
            RxReviewContent(review = review, colorScheme = colorScheme, readingState = readingState)
        }
    }
}
