/*
 * Builds one chamber row as a composable lambda stored in a field and run through a Composable
 * invoke, so callers write ChamberPickerLambda(...)() inside a composition. The row shows an icon
 * tile, a text column and an optional round action tile. Its inputs are fixed when the object is
 * built, so a different chamber or state needs a new instance. Texts come from ChamberClock and
 * chamberState, and fees come from ChamberFeeBlock.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberClock
import com.garreto.blood.doctor.ChamberState

// Chamber row: icon, then name, status, place and fee stacked in a column,
// then a call button when booking is possible or a phone number is known.
internal class ChamberPickerLambda(
    private val colorScheme: ColorScheme,
    private val can: Boolean,
    private val phone: String?,
    private val chamber: Chamber,
    private val chamberState: ChamberState,
    private val extra: String?,
) {
    /**
     * All layout lives in this lambda; invoke only runs it, so the row's content is defined here
     * alone.
     */
    private val content: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed 36dp rounded tile tinted with primaryContainer, holding the chamber icon.
            Surface(
                modifier = Modifier.size(36.dp),
                shape = RoundedCornerShape(10.dp),
                color = colorScheme.primaryContainer,
            ) {
                // A new ChamberPickerIcon is built and invoked at once on every recomposition.
                ChamberPickerIcon(chamber, colorScheme)()
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the column all width left over, which pushes the action tile to the
            // row's end and lets the name ellipsize.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The name is held to one line and cut with an ellipsis, so long names never push
                // the row taller.
                Text(
                    ChamberClock.shortName(chamber),
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A blank status is skipped entirely; a good status gets the tertiary colour and
                // any other gets onSurfaceVariant.
                if (chamberState.text.isNotBlank()) {
                    Text(
                        chamberState.text,
                        color = if (chamberState.good) colorScheme.tertiary else colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                val place = ChamberClock.place(chamber)
                // A blank place becomes null, and nulls are dropped before joining. For example,
                // place "A" with extra "B" gives "A", separator, "B", and a blank place with extra
                // "B" gives "B". With both missing, an empty Text is still emitted.
                Text(
                    arrayOf(if (place.isBlank()) null else place, extra).filterNotNull().joinToString(" \u00b7 "),
                    color = colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                ChamberFeeBlock(chamber)
            }
            // The action tile shows when booking is allowed or a phone number exists, even if only
            // one holds.
            if (can || phone != null) {
                Spacer(Modifier.width(8.dp))
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = colorScheme.primary,
                ) {
                    // The icon depends only on can, not on whether a phone number is present.
                    ChamberPickerActionIcon(can, colorScheme)()
                }
            }
        }
    }

    @Composable
    operator fun invoke() = content()
}
