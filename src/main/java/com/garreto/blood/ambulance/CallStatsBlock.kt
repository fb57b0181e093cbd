/*
 * Renders a listing's call statistics from a server JSON object. A tappable line shows the total
 * and calls onToggle, while the caller owns the expanded flag. When expanded, one small line is
 * added for each labelled count the object actually contains, in the fixed order of STAT_LABELS.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import org.json.JSONObject

/** A listing's call counts from the server: the total, and when [expanded] each other count it sent. */
@Composable
fun CallStatsBlock(stats: JSONObject, expanded: Boolean, onToggle: () -> Unit) {
    Column {
        TextButton(onClick = onToggle, modifier = Modifier.heightIn(min = 48.dp).testTag("call_stats")) {
            // optInt gives 0 when "calls" is missing, so the button always shows a number.
            Text(tr("Calls: ", "ফোন: ") + num(stats.optInt("calls")))
        }
        // Keys the server did not send are skipped rather than shown as zero; a key that is
        // present but not numeric still prints 0 through optInt.
        if (expanded) STAT_LABELS.filter { (key, _) -> stats.has(key) }.forEach { (key, label) ->
            Text("${label()}: ${num(stats.optInt(key))}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Labels are lambdas, so tr is called at each composition rather than once when this list is first
 * built.
 */
private val STAT_LABELS: List<Pair<String, () -> String>> = listOf(
    "today" to { tr("Today", "আজ") },
    "week" to { tr("This week", "এই সপ্তাহে") },
    "month" to { tr("This month", "এই মাসে") },
    "trips" to { tr("Trips", "ট্রিপ") },
    "offers" to { tr("Offers", "প্রস্তাব") },
    "camps" to { tr("Camps", "ক্যাম্প") },
)
