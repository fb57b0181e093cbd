package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedFind
import com.garreto.blood.work.PrimaryAction

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Add a product ─────────────────────────────────────────────────────
// Search the government medicine list; on no match offer adding
// by the owner's own name. Bulk paste add.
@Composable
fun AddProductContent(
    have: Set<String>,
    onPick: (String) -> Unit,
    onAdded: () -> Unit,
    search: suspend (String) -> List<FindDrug> = { MedFind.search(it) },
    quickAdd: suspend (FindDrug) -> Unit = { ShopStock.quickAdd(it.name, it.generic, it.form) },
    addNames: suspend (List<String>) -> Unit = { ShopStock.addNames(it) },
) {
    var q by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<FindDrug>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    // Holds either a product key or the literal "bulk" for the paste action.
    var busy by remember { mutableStateOf<String?>(null) }       // key being added
    // Seeded once from have; later changes to have are not picked up here, only keys added through
    // this screen.
    var added by remember { mutableStateOf(have) }               // keys added this session
    var bulkOpen by remember { mutableStateOf(false) }
    var bulkText by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val scheme = MaterialTheme.colorScheme

    val query = q.trim()
    LaunchedEffect(query) {
        // Queries under two characters never search; any earlier results are cleared.
        if (query.length < 2) { results = emptyList(); searching = false; return@LaunchedEffect }
        searching = true
        // Each change of the trimmed query restarts this effect and cancels the previous one, so
        // the delay acts as a debounce and only the last pause in typing searches.
        delay(300)   // type-ahead debounce
        // A failed or timed-out search shows no results; other cancellations propagate.
        results = try {
            // Results, including the empty list from a failed search, are capped at eight rows.
            search(query)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }.take(8)
        searching = false
    }

    // Non-empty, distinct lines of the pasted list.
    val bulkLines = bulkText.split("\n").map { it.trim() }.filter { it.isNotEmpty() }.distinct()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(
            value = q, onValueChange = { q = it },
            label = { Text(S.pharmFindMedHint.t()) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("add_search"),
        )
        ErrorText(error)

        if (query.length >= 2) {
            // Earlier results stay on screen while a newer search runs; the spinner shows only
            // when there is nothing to list yet.
            if (searching && results.isEmpty()) LoadingBox()
            results.forEach { d ->
                Surface(
                    modifier = Modifier.fillMaxWidth().testTag("add_found"),
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surfaceContainerLow,
                ) {
                    Row(
                        Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(d.name, fontWeight = FontWeight.Medium, maxLines = 2,
                                overflow = TextOverflow.Ellipsis)
                            Text(
                                buildString {
                                    append(d.generic)
                                    if (d.form.isNotBlank()) append(" · ").append(d.form)
                                    if (d.company.isNotBlank()) append(" · ").append(d.company)
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = scheme.onSurfaceVariant,
                            )
                        }
                        // Rows are matched to stock by ShopStock.key, not the raw name, so the
                        // tick, the spinner and the added set all use the same normalised key.
                        val k = ShopStock.key(d.name)
                        when {
                            k in added -> Text("✓", color = scheme.primary)
                            busy == k -> CircularProgressIndicator(
                                modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            else -> FilledTonalButton(onClick = {
                                busy = k; error = null
                                scope.launch {
                                    // Any failure leaves the key out of added, so the button comes
                                    // back for a retry and the save-failed message is shown.
                                    val ok = runCatching { quickAdd(d) }.isSuccess
                                    busy = null
                                    if (ok) { added = added + k; onAdded() }
                                    else error = ctx.getString(R.string.dlg_save_failed)
                                }
                            }) { Text(S.bbAdd.t()) }
                        }
                    }
                }
            }

            // No exact match: offer adding the query as an own product.
            val exactHit = results.any { ShopStock.key(it.name) == ShopStock.key(query) }
            // The own-name offer is hidden during the debounce and search (searching is true
            // then), when a result has the same key as the query, or when that key was already
            // added.
            if (!searching && !exactHit && ShopStock.key(query) !in added) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (results.isEmpty()) {
                            tr("No match in the list",
                                "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09ae\u09c7\u09b2\u09c7\u09a8\u09bf")
                        } else {
                            tr("Not in the list?",
                                "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09c7\u0987?")
                        },
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The trimmed query is passed on, not the raw field text.
                    OutlinedButton(
                        onClick = { onPick(query) },
                        modifier = Modifier.heightIn(min = 48.dp)
                            .testTag("add_own"),
                    ) {
                        Text(
                            tr("Add \"$query\"", "\"$query\" যোগ করুন"),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        } else {
            Text(
                tr(
                    "Pick from the government medicine list, or write your own name.",
                    "সরকারি ওষুধের তালিকা থেকে বাছুন, না পেলে নিজে নাম লিখুন।",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }

        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        OutlinedButton(
            onClick = { bulkOpen = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("bulk_open"),
        ) { Text(S.bulkAdd.t()) }
        if (bulkOpen) {
            OutlinedTextField(
                value = bulkText, onValueChange = { bulkText = it },
                label = { Text(S.bulkPasteHint.t()) },
                maxLines = 12,
                minLines = 5,
                modifier = Modifier.fillMaxWidth().testTag("bulk_text"),
            )
            // The count is that of distinct non-blank trimmed lines; "a\n\n a\nb" gives ["a", "b"]
            // and shows 2. The button stays disabled while any add is in flight.
            PrimaryAction(
                text = tr("Add all (${bulkLines.size})", "সব যোগ করুন (${num(bulkLines.size)})"),
                icon = R.drawable.ic_add,
                onClick = {
                    busy = "bulk"; error = null
                    scope.launch {
                        val ok = runCatching { addNames(bulkLines) }.isSuccess
                        busy = null
                        // On success every pasted name's key counts as added and the text is
                        // cleared; on failure the text is kept for another try.
                        if (ok) { added = added + bulkLines.map { ShopStock.key(it) }
                            bulkText = ""; onAdded() }
                        else error = ctx.getString(R.string.dlg_save_failed)
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("bulk_add"),
                loading = busy == "bulk",
                enabled = bulkLines.isNotEmpty() && busy == null,
            )
        }
    }
}
