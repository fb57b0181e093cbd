/*
 * Shows what a lab code resolves to and lets the doctor choose tests. An order already open for
 * the code is listed read-only. Otherwise each test gets a checkbox that edits the picked set, and
 * the error line is drawn under either branch.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.rx.LabCodePreview

// Body of the code preview: an order already open for this code is listed as is; otherwise
// the lab's tests are shown with a checkbox each, so the doctor picks which ones to take.
@Composable
internal fun LabCodePreviewContent(who: String, preview: LabCodePreview, error: String?, picked: MutableState<Set<String>>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The who line appears only when it holds non-blank text.
        if (who.isNotBlank()) SmallNote(who)
        val open = preview.open
        // An open order takes priority, so its tests are plain text and nothing can be picked.
        if (open != null) {
            SmallNote(tr("Already in your list", "আপনার তালিকা\u09af\u09bc আগেই আছে"))
            Text(open.tests.joinToString(", "), style = MaterialTheme.typography.bodyMedium)
        } else {
            Text(tr("Tests your lab will do", "যেসব পরীক্ষা আপনার ল্যাব করবে"), style = MaterialTheme.typography.titleSmall)
            preview.tests.forEach { t ->
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Test names act as keys into picked, so two tests with the same name would
                    // tick and untick together.
                    val on = t in picked.value
                    Checkbox(
                        checked = on,
                        onCheckedChange = { c -> picked.value = if (c) picked.value + t else picked.value - t },
                    )
                    Text(t, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(start = 4.dp))
                }
            }
            // Only whether last is non-null matters here, the same check that makes the confirm
            // label read "New test".
            if (preview.last != null) {
                SmallNote(tr("A report of this prescription is already given.", "এই প্রেসক্রিপশনের রিপোর্ট আগেই দেও\u09af\u09bcা আছে।"))
            }
        }
        // Drawn in both branches, so a failure still shows while an open order is listed.
        ErrorText(error)
    }
}
