/*
 * Draws the patient at a given index as a full-width card using the theme's low surface-container
 * colour, with the card body built by PatientsListCard.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class PatientsListItemsDefault4(
    private val items: List<Pat>,
    private val context: Context
) {
    /**
     * Only the index picks the patient and must lie within items; the scope argument goes unused.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val p = items[i]
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow
            )
        ) {
            // The function built from the patient and context is called with the card's column
            // scope as its argument.
            PatientsListCard(p, context)(this)
        }
    }
}
