package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
private fun ReviewReadDialog(
    review: RxReview,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var order by remember { mutableStateOf<LabOrder?>(null) }
    var comment by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Keyed on review.id, so the order is fetched once per opened review.
    LaunchedEffect(review.id) {
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(RxNet.labOrder(review.labOrderId, true))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            order = it
            errorMsg = null
        }.onFailure {
            errorMsg = it.userText()
        }
    }

    // Back and outside dismissals are ignored while acknowledge is in flight. The dialog therefore
    // closes only through onDone or after the request ends.
    FullScreenDialog(onDismiss = { if (!busy) onDismiss() }) {
        SecureWindow()
        Scaffold(
            topBar = { BackTopBar("Online report", { if (!busy) onDismiss() }) },
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The spinner shows only until the order loads or fails. A failed load leaves the
                // error with no retry, and Done stays disabled.
                if (order == null && errorMsg == null) CircularProgressIndicator()
                errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    label = { Text("Comment") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Requires the loaded order, so a review cannot be acknowledged while its order is
                // missing. busy blocks a second submit while the first is pending.
                Button(
                    enabled = !busy && order != null,
                    onClick = {
                        scope.launch {
                            busy = true
                            try {
                                RxNet.reviewDone(review.id, comment)
                                // onDone runs only after acknowledge succeeds. On failure the
                                // dialog stays open with the error, and the comment is kept for
                                // another try.
                                onDone()
                            } catch (e: Exception) {
                                errorMsg = e.userText()
                            } finally {
                                busy = false
                            }
                        }
                    },
                ) { Text("Done") }
            }
        }
    }
}

@Composable
fun ReviewSettingsCard() {
    var settings by remember { mutableStateOf<ReviewSettings?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var expanded by remember { mutableStateOf(false) }
    var reloadCount by remember { mutableIntStateOf(0) }

    // Refetches whenever reloadCount changes, which happens after a save. Until the new result
    // arrives, the previous settings and error stay on screen.
    LaunchedEffect(reloadCount) {
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(RxNet.settings())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            settings = it
            errorMsg = null
        }.onFailure {
            errorMsg = it.userText()
        }
    }

    val scheme = MaterialTheme.colorScheme
    Card(
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
        modifier = Modifier
            .fillMaxWidth()
            .testTag("review_settings_card"),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Online report review", style = MaterialTheme.typography.titleMedium)
            if (settings == null && errorMsg == null) CircularProgressIndicator()
            errorMsg?.let { msg ->
                Text(msg, color = scheme.error)
            }
            settings?.let { loaded ->
                Text("Enabled: ${loaded.payOn}", color = scheme.onSurfaceVariant)
                TextButton(onClick = { expanded = true }) { Text("Edit settings") }
            }
        }
    }

    // The edit dialog can only open once settings have loaded, since its draft is seeded from
    // them.
    settings?.let { loaded ->
        if (expanded) {
            ReviewSettingsDialog(
                settings = loaded,
                onDismiss = { expanded = false },
                onDone = {
                    expanded = false
                    reloadCount++
                },
            )
        }
    }
}

@Composable
private fun ReviewSettingsDialog(
    settings: ReviewSettings,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // When the stored settings are off, the draft starts from copy(true, ""), which sets the first
    // two constructor fields by position. The dialog therefore opens with a value that differs
    // from the loaded one. When they are on, the draft starts as the loaded settings.
    var draft by remember { mutableStateOf(if (settings.payOn) settings else settings.copy(true, "")) }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    FormDialog(
        title = tr(
            "Online report review",
            "\u0985\u09a8\u09b2\u09be\u0987\u09a8\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09be",
        ),
        onDismiss = { if (!busy) onDismiss() },
        {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Rx review", modifier = Modifier.weight(1f))
                    Switch(checked = draft.payOn, onCheckedChange = { draft = draft.copy(payOn = it) })
                }
                errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        {
            Button(
                enabled = !busy,
                onClick = {
                    scope.launch {
                        busy = true
                        try {
                            // Only the switch is editable, so the saved draft keeps every other
                            // field from its starting value.
                            RxNet.settings(draft)
                            onDone()
                        } catch (e: Exception) {
                            errorMsg = e.userText()
                        } finally {
                            busy = false
                        }
                    }
                },
            ) { Text("Save") }
        },
        {
            // Disabled while saving, like the other dismiss paths, so a pending save cannot be
            // abandoned.
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
        },
    )
}

@Composable
fun RxReviewsPane(showAll: Boolean = true, status: String? = null) {
    var reviews by remember { mutableStateOf<List<RxReview>?>(null) }
    // Bumped after a review is acknowledged to reload the list.
    var reloadCount by remember { mutableIntStateOf(0) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var selected by remember { mutableStateOf<RxReview?>(null) }

    LaunchedEffect(reloadCount) {
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(RxNet.reviews())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            reviews = it
            errorMsg = null
        }.onFailure {
            errorMsg = it.userText()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The settings card loads and reports errors on its own. Its failures do not
                // affect errorMsg here.
                if (showAll) ReviewSettingsCard()
                errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }

        // A null status keeps every review. rows stays null until the first successful load.
        val rows = reviews?.filter { status == null || it.status == status }
        when {
            // Loading shows only while there are no rows and no error. A failed load with no
            // earlier rows falls through to the empty-state text, shown below the error.
            rows == null && errorMsg == null -> item { CircularProgressIndicator(Modifier.padding(32.dp)) }
            // Rows are keyed by id so item state follows a review across reloads. LazyColumn
            // requires unique keys, so two reviews with the same id would fail here.
            !rows.isNullOrEmpty() -> items(rows, key = { it.id }) { row ->
                Card(onClick = { selected = row }, modifier = Modifier.fillMaxWidth()) {
                    Text("${row.status}", modifier = Modifier.padding(16.dp))
                }
            }
            else -> item { Text("No prescription reviews yet.", modifier = Modifier.padding(16.dp)) }
        }
    }

    selected?.let { review ->
        ReviewReadDialog(
            review = review,
            onDismiss = { selected = null },
            onDone = {
                selected = null
                reloadCount++
            },
        )
    }
}

@Composable
fun RxReviewsScreen(onBack: () -> Unit) {
    Scaffold(
        topBar = { BackTopBar(tr("Reports", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f"), onBack) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // Shows every status, plus the settings card.
            RxReviewsPane(showAll = true, status = null)
        }
    }
}

/** One review card's body: who and what it is about, its state, and the button that opens it for reading. */
@Composable
internal fun RxReviewContent(review: RxReview, colorScheme: androidx.compose.material3.ColorScheme, readingState: androidx.compose.runtime.MutableState<String?>) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(review.patientName.ifBlank { "—" }, style = MaterialTheme.typography.titleMedium)
        Text(listOf(review.labName, review.tests.joinToString(", ")).filter { it.isNotBlank() }.joinToString(" · "),
            color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(RxNetText.reviewStatusDoctor(review.status), color = colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        if (review.status == "paid" || review.status == "done") {
            Button(onClick = { readingState.value = review.id }, modifier = Modifier.testTag("review_read_${review.id}")) {
                Text(tr("Read the report", "রিপোর্ট পড়ুন"))
            }
        }
    }
}
