/*
 * Builds the body of the lab reference-range editor as a lambda that takes the surrounding padding
 * and draws a lazy list: an intro line, a search field, an empty-result message when needed, and
 * one tappable card per test in `shown`. The list draws `shown` exactly as given, and the search
 * field only writes its text into `find`. Tapping a card puts that test into `sel`. Each card's
 * tag comes from the session's `saved` map first and falls back to the stored `own` ranges.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Tag

/**
 * The returned lambda reads `find`, `sel` and `saved` while composing, so writing to any of them
 * redraws the affected rows.
 */
@Composable
@Suppress("LongParameterList", "LongMethod")
internal fun labRangesEditorContent(
    shown: List<TestDef>,
    cs: ColorScheme,
    own: List<OwnRange>,
    find: MutableState<String>,
    sel: MutableState<TestDef?>,
    saved: MutableState<Map<String, String?>>,
): @Composable (PaddingValues) -> Unit = { padding ->
    LazyColumn(
        Modifier.fillMaxSize().padding(padding).testTag("lab_ranges_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Fixed string keys keep the intro, search and empty items from clashing with test rows,
        // whose keys are test codes.
        item(key = "intro") {
            Text(
                tr(
                    "Tap any row to review its accepted reference range, or to keep your own range instead.",
                    "কোনো সারিতে ট্যাপ করুন—গৃহীত রেফারেন্স পাল্লা দেখুন বা নিজের পাল্লা রাখুন।",
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }
        // Every keystroke goes straight into `find`, and the list does not narrow itself here.
        item(key = "find") {
            OutlinedTextField(
                find.value, { find.value = it },
                modifier = Modifier.fillMaxWidth().testTag("lab_ranges_find"),
                singleLine = true,
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                label = { Text(tr("Find a test", "পরীক্ষা খুঁজুন")) },
                supportingText = { Text(tr("Search by name or code", "নাম বা কোড দিয়ে খুঁজুন")) },
            )
        }
        // The intro and search field stay visible above this message, so the user can edit a
        // search that matched nothing.
        if (shown.isEmpty()) {
            item(key = "none") {
                Text(
                    tr("No test matches that search.", "এই খোঁজের কোনো পরীক্ষা নেই।"),
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            }
        }
        // Rows are keyed by `code`, so each code may appear only once in `shown`, because
        // `LazyColumn` rejects duplicate keys.
        items(shown, key = { it.code }) { def ->
            Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
                // `clickable` comes before `padding`, so the padded area also responds to taps.
                // The 56 dp minimum height gives a tap target of at least that size.
                Row(
                    Modifier.fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .clickable(role = Role.Button) { sel.value = def }
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .testTag("lab_range_test_${def.code}"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Weight 1 lets the name column take the leftover width, which pushes the tag
                    // and "Change" to the end of the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            def.name, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The secondary name shows only when the UI is in Bangla and the test has
                        // a non-blank Bangla name.
                        if (isBangla() && def.bn.isNotBlank()) {
                            Text(
                                def.bn, style = MaterialTheme.typography.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                    }
                    // A change made in this session wins; otherwise a stored own range shows as "own".
                    val s = saved.value[def.code] ?: if (own.any { it.code == def.code }) "own" else null
                    // A map entry of null falls through `?:` just like a missing key. For example,
                    // `saved` holding "X" → "reset" shows "Standard" even when `own` has code "X".
                    // Values other than "own" and "reset" show no tag.
                    if (s == "own") {
                        Tag(tr("Saved", "রাখা আছে"), cs.tertiaryContainer, cs.onTertiaryContainer)
                    } else if (s == "reset") {
                        Tag(tr("Standard", "ছকের মাত্রা"), cs.surfaceVariant, cs.onSurfaceVariant)
                    }
                    // This text is only a label, and the row's `clickable` handles the tap.
                    Text(
                        tr("Change", "বদলান"),
                        style = MaterialTheme.typography.labelLarge, color = cs.primary,
                    )
                }
            }
        }
    }
}
