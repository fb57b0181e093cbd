/*
 * Renders the body of one lab report card in Compose: an optional bold title, then one block per
 * LabResult in list order. Long rows put the test name above the result. Other rows show the name,
 * normal range and up to three earlier values on the left, with the value and flag tag on the
 * right. Earlier values are looked up in order.history by the row's code and key.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Tag

/** Card body of a lab report: the group title, then each result with its range, earlier values and flag. */
@Composable
internal fun LabReportContent(name: String, scheme: ColorScheme, rows: List<LabResult>, order: LabOrder) {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (name.isNotBlank()) Text(name, color = scheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        // An empty list leaves only the title, or nothing at all if name is blank.
        rows.forEach { t ->
            if (t.long) {
                // Long rows show only the name and result, with no range, unit, flag or history.
                Text(t.test, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                Text(t.result, style = MaterialTheme.typography.bodyMedium)
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives this column the width left after the value and tag, so long
                    // names wrap instead of pushing the value off screen.
                    Column(Modifier.weight(1f)) {
                        Text(t.test, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                        if (t.range.isNotBlank()) Text(tr("Normal: ", "স্বাভাবিক: ") + t.range, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        // The history key joins code and key with a dot, e.g. "CBC" and "HB" give
                        // "CBC.HB". A blank code skips the lookup, and a missing key yields an
                        // empty list.
                        val prior = if (t.code.isNotBlank()) order.history["${t.code}.${t.key}"].orEmpty() else emptyList()
                        // Only the first three stored entries are listed.
                        if (prior.isNotEmpty()) Text(
                            tr("Before: ", "আগে: ") + prior.take(3).joinToString(", ") {
                                // Only flags exactly "high" or "low" get an arrow.
                                num(it.result) + (if (it.flag == "high") "↑" else if (it.flag == "low") "↓" else "") + " (" + Rules.formatDate(it.at) + ")"
                            }, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Any non-blank flag colours the value with scheme.error.
                    Text(
                        t.result + if (t.unit.isNotBlank()) " ${t.unit}" else "",
                        color = if (t.flag.isNotBlank()) scheme.error else scheme.onSurface,
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge,
                    )
                    // The spacer keeps the tag 6dp from the value.
                    if (t.flag.isNotBlank()) {
                        Spacer(Modifier.width(6.dp))
                        Tag(RxNetText.flag(t.flag), containerColor = scheme.errorContainer, contentColor = scheme.onErrorContainer)
                    }
                }
            }
        }
    }
}
