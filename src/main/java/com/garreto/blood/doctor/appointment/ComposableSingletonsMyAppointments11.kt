/*
 * Keeps one shared lazy-list item lambda that shows LoadingBox, the same content as
 * ChamberHubSlots.loadingItem.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.LoadingBox

internal object ComposableSingletonsMyAppointments11 {
    @JvmField
    val loadingItem: @Composable LazyItemScope.() -> Unit =
        {
            LoadingBox()
        }
}
