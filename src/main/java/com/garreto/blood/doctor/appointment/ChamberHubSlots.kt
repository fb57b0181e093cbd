package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.health.NutriWeightSection

internal object ChamberHubSlots {
    internal val weightSection: @Composable () -> Unit =
        { NutriWeightSection() }

    internal val noWeightSection: @Composable () -> Unit =
        {}

    /**
     * This and noPatientsItem take LazyItemScope so they can go straight into a lazy list item.
     * noPatientsItem also needs that receiver for fillParentMaxHeight.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit =
        { LoadingBox() }

    // Empty-list placeholder, centred within 70% of the list's height
    internal val noPatientsItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillParentMaxHeight(0.7f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            EmptyState(R.drawable.ic_person_outline, tr("No patients yet", "এখনো কোনো রোগী নেই"), null)
        }
    }
}
