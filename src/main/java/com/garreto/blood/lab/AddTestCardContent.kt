/*
 * Renders the add-a-test card in a column. The search field writes the query through the caller's
 * MutableState, and the caller-supplied found list becomes one row per test. A free-text add
 * button appears when the name t is unmatched and not yet added. Every add goes through onAdd and
 * then clears the query. Resetting the query is all the card does itself; found, t and tests
 * always come from the caller.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote

/**
 * Body of the "Add a test" card: the search box, one row per matching test with an add button, and an
 * add-your-own button when the typed name is neither a known test nor already added.
 */
@Composable
internal fun ColumnScope.AddTestCardContent(
    found: List<TestDef>,
    t: String,
    tests: List<TestDef>,
    has: (String?, String?) -> Boolean,
    onAdd: (String?, String?) -> Unit,
    qDelegate: MutableState<String>,
    cs: ColorScheme
) {
    // q delegates to qDelegate, so each read and write goes straight to the caller's state, and
    // the card keeps no copy of its own.
    var q by qDelegate
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr("Add a test", "পরীক্ষা যোগ করুন"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Input is cut to 80 characters on every change, so pasting 100 characters stores only the
        // first 80. The label is a fixed string that does not go through tr.
        OutlinedTextField(
            value = q, onValueChange = { q = it.take(80) },
            singleLine = true, label = { Text("ট্যাব, ইউরিন, ইংরেজি, ল্যাবের কোড...") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            modifier = Modifier.fillMaxWidth().testTag("lab_prices_find")
        )
        // Rows follow the order of found, and an empty found draws no rows at all.
        for (def in found) {
            Row(Modifier.heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(def.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    // The second line appears only in Bangla mode, and only when the test has a
                    // non-blank Bangla name.
                    if (isBangla() && def.bn.isNotBlank()) {
                        Text(def.bn, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Passes both the code and the display name, then empties the query.
                FilledTonalButton(
                    onClick = { onAdd(def.code, def.name); q = "" },
                    modifier = Modifier.testTag("lab_prices_add_${def.code}")
                ) { Text(tr("Add", "যোগ")) }
            }
        }
        // The free-text add needs t to be at least two characters long, not to match exactly in
        // tests, and has(null, t) to be false. A one-letter t never shows it.
        if (t.length >= 2 && !LabSetupText.exact(tests, t) && !has(null, t)) {
            // The note appears only when there are no search rows. Otherwise the button sits alone
            // under the results.
            if (found.isEmpty()) SmallNote(tr("Not in the list?", "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09c7\u0987?"))
            // Sends a null code, so the new entry is known only by the typed name t.
            OutlinedButton(
                onClick = { onAdd(null, t); q = "" },
                modifier = Modifier.fillMaxWidth().testTag("lab_prices_add_own")
            ) { Text(tr("Add \"$t\"", "\"$t\" যোগ করুন")) }
        }
    }
}
