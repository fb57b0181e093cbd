/*
 * Draws one sharer's collapsible weight card: a header row that toggles the card, and, when open,
 * a body that reflects the load state of that sharer's weight list. The caller owns every piece of
 * state and passes it in. This class reads items and err to choose what the body shows, increments
 * retry when the user retries, and sets all when the user asks for earlier entries. isOpen is a
 * plain value, so the caller must recompose with a new value after onToggle for the card to
 * change.
 */
package com.garreto.blood.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.LoadFailedRow

/**
 * Only items, retry, err and all are observable state; the other parameters are fixed for the
 * lifetime of this instance.
 */
internal class SharerCardContent(
    private val onToggle: () -> Unit,
    private val isOpen: Boolean,
    private val sharer: WeightSharer,
    private val scheme: ColorScheme,
    private val items: MutableState<List<Weight>?>,
    private val retry: MutableIntState,
    private val err: MutableState<String?>,
    private val all: MutableState<Boolean>,
) {

    @Composable
    fun Content() {
        Column {
            // Header row: tapping toggles the card; accessibility gets the matching expand/collapse action.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .clickable(role = Role.Button, onClick = onToggle)
                    .semantics(mergeDescendants = false) {
                        // Exactly one accessibility action is exposed, chosen from isOpen. Each
                        // action runs the same onToggle as a tap and returns true to report that
                        // it was handled.
                        if (isOpen) {
                            collapse { onToggle(); true }
                        } else {
                            expand { onToggle(); true }
                        }
                    }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name column all remaining width, which pushes the kg value
                // to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(
                        sharer.name,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = WeightText.sharerSub(sharer),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium.px(13, 18),
                    )
                }
                // The kg value is shown only when lastKg is non-null. Otherwise the header holds
                // just the text column.
                sharer.lastKg?.let {
                    Text(
                        text = WeightText.kg(it),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }

            if (isOpen) {
                // items.value is read once so that every branch below tests the same list
                // snapshot.
                val list = items.value
                Box(
                    modifier = Modifier.padding(
                        start = 14.dp,
                        top = 0.dp,
                        end = 14.dp,
                        bottom = 14.dp,
                    ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Branch order matters because an error is shown only while the list is still
                    // null. For example, a null list with err "timeout" shows the retry row, and a
                    // null list with a null err shows nothing. A loaded list hides any leftover
                    // err.
                    when {
                        // Retrying only increments the counter; err and items are not reset here.
                        list == null && err.value != null -> LoadFailedRow(
                            err.value,
                            { retry.intValue++ },
                        )

                        // 초기 로딩 빈 공백.
                        list == null -> Unit
                        // An empty list means the load finished with no entries, which is distinct
                        // from null (not yet loaded).
                        list.isEmpty() -> Text(
                            text = WeightText.empty(),
                            color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )

                        else -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // 최신 먼저(desc). 둥근 Surface 로 감싼다.
                            val sorted = list.sortedByDescending { it.day }
                            Surface(
                                modifier = Modifier.fillMaxWidth().testTag("nutri_weight_list"),
                                shape = RoundedCornerShape(10.dp),
                                color = scheme.surfaceContainerLow,
                            ) {
                                // SharerCardRow gets the full descending list together with the
                                // all flag. It is constructed and then invoked at once.
                                SharerCardRow(sorted, all, scheme)()
                            }
                            // The link appears only while all is false and there are more than 4
                            // entries. For example, 5 entries show the link and 4 do not.
                            if (!all.value && sorted.size > 4) {
                                Text(
                                    text = WeightText.allEarlier(),
                                    modifier = Modifier
                                        // 터치 타깃(≥48dp).
                                        .heightIn(min = 48.dp)
                                        .clickable(role = Role.Button) {
                                            // Nothing in this class sets all back to false, so
                                            // once tapped the link stays hidden for as long as the
                                            // caller keeps that state.
                                            all.value = true
                                        }
                                        .padding(vertical = 12.dp)
                                        .testTag("nutri_weight_all"),
                                    color = scheme.primary,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
