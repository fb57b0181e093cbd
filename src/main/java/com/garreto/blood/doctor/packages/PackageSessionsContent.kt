/*
 * Renders the sessions heading, then a retry row if loading visits failed, nothing while they are
 * still loading, a muted message when there are none, or one row per visit with its text and a
 * colour-coded state label. The class is built with the sale, load flags and colour scheme, then
 * invoked as a composable inside a column.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.LoadFailedRow

/** Sessions history list for the package detail body. */
internal class PackageSessionsContent(
    private val sale: PkgSale,
    private val visitsLoaded: Boolean,
    private val loadError: String?,
    private val onRetry: () -> Unit,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(PkgText.sessionsHead(), fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge)
        // A null visit list is treated as empty.
        val visits = sale.visits.orEmpty()
        when {
            // The error only shows while visits are unloaded, so once visitsLoaded is true any
            // leftover loadError is ignored.
            !visitsLoaded && loadError != null -> LoadFailedRow(loadError, onRetry)
            !visitsLoaded -> {}
            visits.isEmpty() -> Muted(PkgText.noVisits())
            else -> visits.forEachIndexed { index, v ->
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 40.dp).testTag("pkg_visit"),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives this text the remaining width, which pushes the state label
                    // to the row's end.
                    Text(PkgLogic.visitLine(v), Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium)
                    Text(PkgLogic.visitState(v),
                        color = when {
                            // Used is checked first, so a visit that is both used and live shows
                            // green.
                            v.used -> PkgColors.green()
                            v.live -> scheme.primary
                            else -> scheme.onSurfaceVariant
                        },
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium)
                }
                // Dividers go only between rows, so three visits draw two dividers.
                if (index < visits.lastIndex) HorizontalDivider(color = scheme.surfaceVariant)
            }
        }
    }
}
