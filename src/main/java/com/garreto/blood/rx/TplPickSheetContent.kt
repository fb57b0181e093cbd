/*
 * Renders the body of a template-picking sheet: a header with a close button, a search field, a
 * list area chosen by load state, and a closing note. The caller owns the query state, so each
 * keystroke recomposes this content and the list is filtered again. The area under the search
 * field has four cases, picked from state.list and state.error: blank while loading, a retry row
 * on failure, an empty message, or the matching rows. Tapping a row passes its template to onPick,
 * and the close button calls onDismiss.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.LoadFailedRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The class holds what the sheet needs, and invoke is an extension on ColumnScope, so it can only
 * be called inside a Column; that scope is what allows the weight modifiers below.
 */
internal class TplPickSheetContent(
    private val state: TplState,
    private val scope: CoroutineScope,
    private val cs: ColorScheme,
    private val onDismiss: () -> Unit,
    private val q: MutableState<String>,
    private val onPick: (RxTpl) -> Unit,
    private val notes: Boolean
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(Modifier.fillMaxWidth(1f), Arrangement.Start, Alignment.CenterVertically) {
            Text(
                RxTplText.pick(),
                Modifier.weight(1f).semantics { heading() },
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
            IconButton(onDismiss, Modifier.testTag("tpl_pick_close")) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = cs.onSurfaceVariant)
            }
        }
        OutlinedTextField(
            value = q.value,
            // The search query is capped at 60 characters
            onValueChange = { q.value = it.take(60) },
            modifier = Modifier.fillMaxWidth(1f).testTag("tpl_search"),
            placeholder = { Text(RxTplText.search()) },
            leadingIcon = {
                Icon(Icons.Filled.Search, contentDescription = null, tint = cs.onSurfaceVariant)
            },
            singleLine = true,
            shape = RoundedCornerShape(24.dp)
        )
        val list = state.list
        // The order of the checks matters: list being null means either not loaded yet (no error)
        // or failed (error set), and the empty and filter checks run only once a list exists.
        if (list == null && state.error == null) {
            // Nothing loaded yet and no error: show nothing
        } else if (list == null) {
            // Retry starts state.load in the supplied scope instead of in composition, and the new
            // list or error shows up when the state is read again.
            LoadFailedRow(state.error, { scope.launch { state.load() } })
        } else if (list.items.isEmpty()) {
            Text(
                RxTplText.empty(),
                Modifier.testTag("tpl_empty"),
                color = cs.onSurfaceVariant,
                fontSize = 15.sp
            )
        } else {
            // Blankness is tested on the raw query but matching uses the trimmed one, so "   "
            // lists everything and " lab " matches a name like "Lab panel".
            val filtered = list.items.filter { tpl ->
                q.value.isBlank() || tpl.name.contains(q.value.trim(), ignoreCase = true)
            }
            if (filtered.isEmpty()) {
                Text(
                    RxTplText.noMatch(),
                    Modifier.testTag("tpl_no_match"),
                    color = cs.onSurfaceVariant,
                    fontSize = 15.sp
                )
            } else {
                // weight(1f, false) lets the list take the remaining height without forcing it to
                // fill, and scrolling keeps long lists from pushing the closing note off the
                // sheet.
                Column(Modifier.weight(1f, false).verticalScroll(rememberScrollState())) {
                    filtered.forEachIndexed { index, tpl ->
                        Column(
                            Modifier.fillMaxWidth(1f)
                                .heightIn(min = 60.dp)
                                .clickable(role = Role.Button) { onPick(tpl) }
                                .padding(horizontal = 4.dp, vertical = 8.dp)
                                .testTag("tpl_row_" + tpl.id),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            Text(
                                tpl.name,
                                color = cs.onSurface,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The summary depends on the template body and the notes flag, and a
                            // row whose summary is blank shows only its name.
                            val summary = RxTplText.summary(tpl.body, notes)
                            if (summary.isNotBlank()) {
                                Text(summary, color = cs.onSurfaceVariant, fontSize = 13.sp)
                            }
                        }
                        // Divider between rows, not after the last one
                        if (index < filtered.size - 1) {
                            HorizontalDivider(color = cs.surfaceVariant)
                        }
                    }
                }
            }
        }
        // This note is drawn in every load state, below whichever case was shown above.
        Text(
            RxTplText.pickNote(),
            color = cs.onSurfaceVariant,
            fontSize = 13.sp,
            lineHeight = 21.sp
        )
    }
}
