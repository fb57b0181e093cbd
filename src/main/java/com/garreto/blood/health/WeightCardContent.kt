/*
 * Shows one switch row per specialist, so the user can grant or withdraw that specialist's access
 * to the weight data. The rows come from the book passed in, and not from bookState. The new lists
 * therefore appear only once the card is built again with the updated book. Toggling a switch
 * stores that specialist's uid in shareBusyState and clears shareErrState. It then launches
 * shareWeight in the given scope, which writes the new lists into bookState and afterwards resets
 * the busy uid. Any failure text it stores is shown under the rows.
 */
package com.garreto.blood.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Карточка доступа к весу: переключатель для каждого специалиста.
internal class WeightCardContent(
    private val book: WeightBook,
    private val scope: CoroutineScope,
    private val bookState: MutableState<WeightBook?>,
    private val shareBusyState: MutableState<String?>,
    private val shareErrState: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            WeightText.shareTitle(),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.semantics { heading() },
        )
        // Shared specialists come first, then the ones not yet shared. For example, shares [A] and
        // canShare [B, C] give [(A, true), (B, false), (C, false)]. A specialist present in both
        // lists would get two rows.
        val rows = book.shares.map { it to true } + book.canShare.map { it to false }
        // A divider is drawn only before the second and later rows. One row gets no divider, and
        // an empty book draws only the title, the error and the note.
        rows.forEachIndexed { idx, (p, shared) ->
            if (idx > 0) HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.surfaceVariant)
            Row(
                Modifier.fillMaxWidth().heightIn(min = 56.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(WeightText.proLine(p), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    Text(
                        if (shared) WeightText.shareOn(p.at) else WeightText.shareOff(),
                        style = px(MaterialTheme.typography.bodyMedium, 13, 18),
                        color = if (shared) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The switch shows the book's state, not the tap. It stays in its old position
                // until a new book arrives. All switches are disabled while any uid is busy, so no
                // second toggle can start until shareWeight resets the marker.
                Switch(
                    checked = shared,
                    enabled = shareBusyState.value == null,
                    onCheckedChange = { want ->
                        shareBusyState.value = p.providerUid
                        shareErrState.value = null
                        scope.launch { shareWeight(p, want, bookState, shareErrState, shareBusyState) }
                    },
                    modifier = Modifier.semantics { contentDescription = WeightText.shareSwitch(p.name) }
                        .testTag("weight_share_${p.providerUid}"),
                )
            }
        }
        // Holds the text shareWeight stored on failure. Each new toggle clears it before the
        // request is launched.
        ErrorText(shareErrState.value)
        Text(WeightText.shareNote(), style = px(MaterialTheme.typography.bodyMedium, 13, 20), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
