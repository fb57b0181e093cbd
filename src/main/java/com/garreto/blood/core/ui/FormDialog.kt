package com.garreto.blood.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** Dialog shell: title row with a close button, scrolling content, and a bottom button row. */
@Composable
fun FormDialog(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
    usePlatformDefaultWidth: Boolean = false,
    onBack: () -> Unit = onDismiss,
) {
    CardDialog(
        onDismiss = onDismiss,
        tag = "form_dialog",
        imePadding = true,
        usePlatformDefaultWidth = usePlatformDefaultWidth,
        onBack = onBack,
    ) {
        Column(modifier = Modifier.padding(top = 12.dp, bottom = 8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted title pushes the close button to the end of the row.
                Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                IconButton(onClick = onDismiss, modifier = Modifier.testTag("form_dialog_close")) {
                    Icon(Icons.Filled.Close, null)
                }
            }
            // weight with fill = false lets tall content shrink and scroll, which keeps the button
            // row on screen. Short content does not stretch the dialog.
            Column(
                modifier = Modifier.weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            ) {
                content()
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                // With Arrangement.End, the confirm button ends up rightmost.
                dismissButton()
                confirmButton()
            }
        }
    }
}

/** Muted small helper text. */
@Composable
fun SmallNote(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.heightIn(min = 0.dp),
    )
}

/** One tappable row: a title and an optional muted subtitle. */
@Composable
internal fun PickRow(title: String, sub: String?, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        // A null or blank subtitle draws no second line.
        if (!sub.isNullOrBlank()) {
            Text(
                sub,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Modal search picker over a fixed list; tap an item to return it. When [allLabel] is given, an
 * extra row returns null ("all").
 */
@Composable
fun <T> SearchPickDialog(
    title: String,
    items: List<T>,
    label: (T) -> String,
    onPick: (T?) -> Unit,
    onDismiss: () -> Unit,
    allLabel: String? = null,
    sub: ((T) -> String?)? = null,
    trailing: (@Composable (T) -> Unit)? = null,
) {
    var q by remember { mutableStateOf("") }
    val t = q.trim()
    // Trimmed, case-insensitive match on the label or the subtitle. It is recomputed on every
    // recomposition.
    val shown =
        if (t.isEmpty()) items
        else items.filter { label(it).contains(t, true) || (sub?.invoke(it)?.contains(t, true) ?: false) }
    val cs = MaterialTheme.colorScheme
    CardDialog(onDismiss = onDismiss, containerColor = cs.surface, maxHeightFraction = 0.85f) {
        Column(modifier = Modifier.padding(vertical = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, null) }
            }
            OutlinedTextField(
                value = q,
                onValueChange = { q = it },
                singleLine = true,
                placeholder = { Text(tr("Search…", "খুঁজুন…")) },
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                shape = MaterialTheme.shapes.large,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).testTag("search_pick_query"),
            )
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The "all" row is hidden while a query is typed, so a search result is never
                // null.
                if (allLabel != null && t.isEmpty()) {
                    PickRow(allLabel, null) { onPick(null) }
                }
                if (shown.isEmpty()) {
                    Text(
                        tr("No matches.", "কোনো মিল নেই।"),
                        color = cs.onSurfaceVariant,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                } else {
                    shown.forEach { item ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.weight(1f)) {
                                // The weighted Box takes the remaining width, so the trailing slot
                                // keeps its natural size.
                                PickRow(label(item), sub?.invoke(item)) { onPick(item) }
                            }
                            trailing?.invoke(item)
                        }
                    }
                }
            }
        }
    }
}
