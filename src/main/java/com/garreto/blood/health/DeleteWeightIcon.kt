/*
 * Renders a 20 dp delete icon for one weight record; its label comes from the record's day alone,
 * so two records on the same day get identical labels.
 */
package com.garreto.blood.health

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

// Иконка удаления записи веса.
internal class DeleteWeightIcon(private val weight: Weight) {
    @Composable
    operator fun invoke() {
        AppIcon(R.drawable.ic_delete, WeightText.deleteLabel(weight.day), Modifier.size(20.dp),
            MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
