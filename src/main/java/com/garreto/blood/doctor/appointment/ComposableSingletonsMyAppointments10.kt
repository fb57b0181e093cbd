/*
 * Supplies one shared lazy-list item that draws the heading text returned by
 * PkgText.upcomingHead() in semibold bodyLarge type.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.doctor.packages.PkgText

internal object ComposableSingletonsMyAppointments10 {
    @JvmField
    val upcomingHead: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                PkgText.upcomingHead(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
}
