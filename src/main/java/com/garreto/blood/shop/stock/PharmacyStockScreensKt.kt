package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.NumberStepper
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.RoundPill
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.work.testTagsAsIds
import java.util.Calendar
import java.util.Locale

@Composable
fun AddProductDialog(have: Set<String>, onDismiss: () -> Unit,
    onPick: (StockDraft) -> Unit, onAdded: () -> Unit) {
    FullScreenDialog(onDismiss) {
        Column(Modifier.fillMaxSize().testTagsAsIds(), Arrangement.Top, Alignment.Start) {
            BackTopBar(tr("Add a product", "পণ্য যোগ করুন"), onDismiss)
            AddProductContent(have, onPick, onAdded)
        }
    }
}

/** Expiry status tag — Expired / Expiring soon. */
@Composable
fun ExpiryTag(i: StockItem) {
    val cs = MaterialTheme.colorScheme
    when {
        i.expired -> Tag(tr("Expired", "মেয়াদ শেষ"), cs.errorContainer, cs.onErrorContainer)
        // Expired is checked first, so an item that is both shows only Expired. An item that is
        // neither shows no tag.
        i.nearExpiry -> { val (bg, fg) = nearExpiryColors(); Tag(tr("Expiring soon", "মেয়াদ শেষ হচ্ছে"), bg, fg) }
    }
}

/** Optional month-year expiry (split + controlled). */
@Composable
fun MonthYearDialog(initial: String?, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val now = Calendar.getInstance().get(Calendar.YEAR)
    val parts = initial?.split("-")
    // The year comes from the part before the first "-" of initial. If initial is null or that
    // part isn't a number, it starts at next year. This starting value is not clamped.
    var year by remember { mutableIntStateOf(parts?.getOrNull(0)?.toIntOrNull() ?: now + 1) }
    // A missing or non-numeric month part leaves no month selected.
    val initialMonth = parts?.getOrNull(1)?.toIntOrNull()
    FormDialog(tr("Expiry", "মেয়াদ"), onDismiss, {
        val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        // null = none selected, otherwise 1–12
        var month by remember { mutableStateOf(initialMonth) }
        // Stepper changes are clamped to two years back through twelve ahead. With the current
        // year 2025 that is 2023..2037.
        NumberStepper(tr("Year", "বছর"), year, { y -> year = y.coerceIn(now - 2, now + 12) })
        Spacer(Modifier.height(12.dp))
        Text(tr("Month", "মাস"), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(6.dp))
        // month grid 1–12 in rows of 4
        (1..12).chunked(4).forEach { quad ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                quad.forEach { mIdx ->
                    val picked = month == mIdx
                    val bg = if (picked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                    // mIdx is 1-based, so it is shifted down by one to index the month names.
                    RoundPill(Modifier.weight(1f), { month = mIdx }, months[mIdx - 1], bg,
                        if (picked) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // Done does nothing until a month is picked. Locale.US keeps the digits ASCII, so year
        // 2026 and month 3 give "2026-03", the same "year-month" shape that is split apart on
        // open.
        Button({ month?.let { onPick(String.format(Locale.US, "%04d-%02d", year, it)) } },
            enabled = month != null, modifier = Modifier.fillMaxWidth()) { ButtonContent(false, tr("Done", "হয়েছে")) }
    }, {}, {
        TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) }
    })
}
