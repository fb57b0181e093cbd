/*
 * Compose screens for prescription reviews: a list of reviews, a dialog that reads one review's
 * lab order, and a card with a dialog for review settings. RxReviewsScreen hosts RxReviewsPane,
 * which loads RxNet.reviews() in an effect keyed on a reload counter and opens ReviewReadDialog
 * for the tapped row. ReviewSettingsCard loads RxNet.settings() the same way and opens
 * ReviewSettingsDialog. When a dialog's onDone fires, the parent closes it and bumps its counter,
 * which fetches the data again. State lives in MutableState holders that are passed down to child
 * composables, so those children can read and write busy, error, draft and selection.
 */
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

/**
 * Fetches the lab order for one review and hands it to the body, together with the shared comment,
 * busy and error states.
 */
@Composable
private fun ReviewReadDialog(
    review: RxReview,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    // The scope is handed to the body so the reply runs outside composition. It is cancelled when
    // the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Stays null until the fetch succeeds. A failed fetch leaves any earlier order in place and
    // only sets the error.
    val order = remember { mutableStateOf<LabOrder?>(null) }
    val comment = remember { mutableStateOf("") }
    // Shared with the top bar and the body. While it is true, the dismiss guard below swallows
    // requests from outside the dialog.
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    // Keyed on the review id, so opening a different review fetches again, while recompositions of
    // the same review do not.
    LaunchedEffect(review.id) {
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(RxNet.labOrder(review.labOrderId, true))
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so without the
            // second check a timeout would end the effect silently and no error would appear.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            order.value = it
            errorMsg.value = null
        }.onFailure {
            errorMsg.value = it.userText()
        }
    }

    // Back and outside dismissals are ignored while the reply is being sent.
    FullScreenDialog(onDismiss = { if (!busy.value) onDismiss() }) {
        SecureWindow()
        Scaffold(topBar = { ReviewReadDialogBackBar(review, onDismiss, busy) }) { padding ->
            ReviewReadDialogBody(padding, scope, review, onDone, errorMsg, order, comment, busy)
        }
    }
}

@Composable
fun ReviewSettingsCard() {
    val settingsState = remember { mutableStateOf<ReviewSettings?>(null) }
    // The delegate is used for local reads, while the state object itself goes to the card content
    // so that the content can write to it.
    var settings by settingsState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    val expandedState = remember { mutableStateOf(false) }
    var expanded by expandedState
    // Key of the settings effect. Incrementing it after a save fetches the settings again.
    var reloadCount by remember { mutableIntStateOf(0) }

    LaunchedEffect(reloadCount) {
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(RxNet.settings())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            // Settings are replaced only on success, so after a failed reload the old settings
            // stay and the dialog can still open.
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
        ReviewSettingsCardContent(scheme, settingsState, errorState, expandedState)
    }

    // The dialog needs both loaded settings and the expanded flag. If the flag was set before
    // loading finished, the dialog appears once settings arrive.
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
    // When payOn is false, the draft starts as a copy whose first two constructor properties are
    // replaced. It is remembered without a key, so it is not reset if the settings change while
    // the dialog is open.
    val draft = remember { mutableStateOf(if (settings.payOn) settings else settings.copy(true, "")) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    FormDialog(
        title = tr(
            "Online report review",
            "\u0985\u09a8\u09b2\u09be\u0987\u09a8\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09be",
        ),
        onDismiss = { if (!busy.value) onDismiss() },
        { ReviewSettingsDialogContent(settings, draft, errorMsg) },
        { ReviewSettingsSaveButton(scope, onDone, busy, errorMsg, draft)() },
        {
            // Disabled while busy, which matches the dismiss guard, so a save in flight cannot be
            // abandoned from this button.
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text("Cancel") }
        },
    )
}

@Composable
fun RxReviewsPane(showAll: Boolean = true, status: String? = null) {
    // Null means nothing has loaded yet, which the list below treats differently from an empty
    // list.
    var reviews by remember { mutableStateOf<List<RxReview>?>(null) }
    var reloadCount by remember { mutableIntStateOf(0) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    val selectedState = remember { mutableStateOf<RxReview?>(null) }
    var selected by selectedState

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
                // The settings card sits in the first list item, above any error text.
                if (showAll) ReviewSettingsCard()
                errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }

        // A null status keeps every review, and otherwise only exact matches stay. For example,
        // status "paid" drops a "done" row. Rows stay null until the first successful load.
        val rows = reviews?.filter { status == null || it.status == status }
        when {
            // Loading shows only while there are no rows and no error. A failed load with no
            // earlier rows shows only the error above.
            rows == null && errorMsg == null -> item { CircularProgressIndicator(Modifier.padding(32.dp)) }
            // Ids serve as item keys, so they must be unique, because LazyColumn rejects duplicate
            // keys.
            !rows.isNullOrEmpty() -> items(rows, key = { it.id }) { row ->
                Card(onClick = { selected = row }, modifier = Modifier.fillMaxWidth()) {
                    with(ReviewCardContent(row, MaterialTheme.colorScheme, selectedState)) { invoke() }
                }
            }
            // Shown both when nothing has loaded as reviews and when the status filter removes
            // every row. After a failed reload it appears together with the error.
            rows != null -> item { Text("No prescription reviews yet.", modifier = Modifier.padding(16.dp)) }
        }
    }

    // The dialog overlays the list for as long as a review is selected.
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
            // The full pane: the settings card is shown and no status filter is applied.
            RxReviewsPane(showAll = true, status = null)
        }
    }
}

/** One review card's body: who and what it is about, its state, and the button that opens it for reading. */
@Composable
internal fun RxReviewContent(review: RxReview, colorScheme: androidx.compose.material3.ColorScheme, readingState: androidx.compose.runtime.MutableState<String?>) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A blank patient name shows a dash, so the title line never collapses.
        Text(review.patientName.ifBlank { "—" }, style = MaterialTheme.typography.titleMedium)
        // Blank parts are dropped before joining, so no stray separator is left. For example, a
        // blank labName with tests CBC and TSH gives "CBC, TSH", and no tests at all leaves only
        // the lab name.
        Text(listOf(review.labName, review.tests.joinToString(", ")).filter { it.isNotBlank() }.joinToString(" · "),
            color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(RxNetText.reviewStatusDoctor(review.status), color = colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        // The read button appears only for the statuses "paid" and "done".
        if (review.status == "paid" || review.status == "done") {
            // Writes the review id into the shared state instead of opening anything itself. The
            // test tag is unique for each review.
            Button(onClick = { readingState.value = review.id }, modifier = Modifier.testTag("review_read_${review.id}")) {
                Text(tr("Read the report", "রিপোর্ট পড়ুন"))
            }
        }
    }
}
