/*
 * Compose screens for a community question-and-answer feature: a paged question list, a form for
 * asking a question, and a question detail screen with edit, delete and report dialogs. Each
 * screen keeps its own remembered state. Click handlers launch suspend calls to Community or
 * Moderation on a scope tied to the composition, then write the result or user-facing error text
 * back into that state, which drives recomposition. The list and detail screens reload by
 * incrementing an integer key that restarts a LaunchedEffect. Writes are reported through
 * callbacks such as onChanged and onPosted so the caller can refresh its other views.
 */
package com.garreto.blood.community

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.FabScroll
import com.garreto.blood.core.ui.SmallFab
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Health Discussion tab = Q&A: paged question list with a fab to ask. */
@Composable
internal fun HealthDiscussionTab(
    refreshKey: Int,
    onOpenQuestion: (String) -> Unit,
    onAsk: () -> Unit,
    load: suspend (Long?) -> List<Question> = { Community.questions(it) },
) {
    // Click handlers cannot call suspend functions, so Load more launches on this scope; the scope
    // is cancelled when the tab leaves composition.
    val scope = rememberCoroutineScope()
    // reload is only an effect key: Refresh and Retry increment it to restart the first-page load.
    var reload by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var hasMore by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var list by remember { mutableStateOf<List<Question>>(emptyList()) }
    // Runs on first composition and again whenever reload or refreshKey changes; a key change
    // cancels any load in flight before starting a new one. Passing null requests the first page.
    LaunchedEffect(reload, refreshKey) {
        loading = true
        errorMsg = null
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(load(null))
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so it is
            // excluded here and shown as an error. Any other cancellation, such as an effect
            // restart or leaving composition, is rethrown so the coroutine actually ends.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A page of 30 counts as full: a first page of 30 items shows Load more, while 29 does
        // not. The list is replaced rather than appended, so a refresh drops any later pages.
        result.onSuccess { list = it; hasMore = it.size >= 30 }
            .onFailure { errorMsg = it.userText() }
        loading = false
    }
    Box(Modifier.fillMaxSize().nestedScroll(FabScroll.connection)) {
        // The 96dp bottom padding keeps the last card clear of the fab that sits over the bottom
        // end.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton({ reload++ }) { Text(tr("Refresh", "রিফ্রেশ")) }
                }
            }
            // Only one branch shows, checked in order: loading, then error, then empty, then the
            // list. The Refresh row above is always present.
            if (loading) {
                item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
            } else if (errorMsg != null) {
                item {
                    Column {
                        Text(errorMsg.orEmpty(), color = MaterialTheme.colorScheme.error)
                        TextButton({ reload++ }) { Text(tr("Retry", "আবার চেষ্টা করুন")) }
                    }
                }
            } else if (list.isEmpty()) {
                item { Text(tr("No questions yet.", "এখনও কোনো প্রশ্ন নেই।")) }
            } else {
                // Rows are keyed by question id, so ids must be unique across all appended pages
                // because LazyColumn rejects duplicate keys.
                items(list, key = { it.id }) { q ->
                    Card(Modifier.fillMaxWidth().clickable { onOpenQuestion(q.id) }) {
                        Text(q.text, Modifier.padding(16.dp), maxLines = 3)
                    }
                }
                if (hasMore) item {
                    // The button is disabled while loadingMore is set, so the same cursor is not
                    // requested twice at once.
                    TextButton(enabled = !loadingMore, onClick = {
                        loadingMore = true
                        scope.launch {
                            // The cursor is the createdAt of the last loaded question. A failure
                            // leaves list and hasMore unchanged, and loadingMore is cleared after
                            // either outcome.
                            runCatching { load(list.lastOrNull()?.createdAt) }
                                .onSuccess { more -> list = list + more; hasMore = more.size >= 30 }
                            loadingMore = false
                        }
                    }, modifier = Modifier.fillMaxWidth()) { Text(tr("Load more", "আরও দেখুন")) }
                }
            }
        }
        // The fab only calls onAsk; navigating to AskQuestionScreen is left to the caller.
        SmallFab(tr("Question", "প্রশ্ন"), R.drawable.ic_edit_note, onAsk,
            Modifier.align(Alignment.BottomEnd).padding(16.dp))
    }
}

@Composable
internal fun AskQuestionScreen(onPosted: (String) -> Unit, onBack: () -> Unit) {
    // Posts a new question and passes the String returned by Community.ask to onPosted. On success
    // posting stays true, so the button stays disabled. On failure posting is cleared and the
    // error text appears above the button.
    val scope = rememberCoroutineScope()
    var question by remember { mutableStateOf("") }
    // Questions are anonymous by default.
    var anonymous by remember { mutableStateOf(true) }
    var posting by remember { mutableStateOf(false) }
    // checking is separate from posting because it must clear after success too, while posting
    // stays set.
    var checking by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    Scaffold(topBar = { BackTopBar(tr("Ask a question", "প্রশ্ন করুন"), onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(20.dp)) {
            OutlinedTextField(question, { question = it }, Modifier.fillMaxWidth(), label = { Text(tr("Your question", "আপনার প্রশ্ন")) },
                minLines = 4, maxLines = 8, shape = RoundedCornerShape(16.dp))
            AnonymousToggleRow(anonymous, { anonymous = it }, tr("Ask anonymously", "বেনামে প্রশ্ন করুন"),
                tr("Your name is hidden from other users.", "আপনার নাম অন্যদের কাছে গোপন থাকবে।"))
            // The weighted spacer pushes the error text and the button to the bottom of the
            // column.
            Spacer(Modifier.weight(1f))
            error?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(8.dp)) }
            Button(onClick = {
                posting = true; checking = true; error = null
                scope.launch {
                    // The text is sent exactly as typed; the button's enable rule only requires it
                    // to be non-blank.
                    runCatching { Community.ask(question, anonymous) }
                        .onSuccess { onPosted(it) }
                        .onFailure { error = it.userText(); posting = false }
                    checking = false
                }
            }, enabled = question.isNotBlank() && !posting, modifier = Modifier.fillMaxWidth()) {
                Text(tr("Post question", "প্রশ্ন পোস্ট করুন"))
            }
            if (checking) CheckingLine()
        }
    }
}

/** Small status line showing [CommunityText.checkingLine]. */
@Composable
internal fun CheckingLine() {
    // The test tag lets UI tests find this line while a post is being checked.
    Text(CommunityText.checkingLine(), Modifier.testTag("checking_line"), color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodySmall)
}

// ── Question detail + answers ────────────────────────────────────────────────

@Composable
internal fun QuestionDetailScreen(
    id: String,
    me: CommunityMe?,
    onChanged: () -> Unit,
    onBack: () -> Unit,
    load: suspend () -> Pair<Question, List<Answer>> = { Community.question(id) },
) {
    // Loads one question with its answers and hosts every dialog for that question. The page body
    // is built by HealthDiscussionKtQuestionDetailScreen4.
    val scope = rememberCoroutineScope()
    // Each state is kept as a MutableState object as well as a delegated var, so the same
    // instances can be passed to HealthDiscussionKtQuestionDetailScreen4 and reportAnswer, which
    // read and write them directly.
    val reloadState = remember { mutableIntStateOf(0) }; var reload by reloadState
    val loadingState = remember { mutableStateOf(true) }; var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }; var errorMsg by errorState
    val dataState = remember { mutableStateOf<Pair<Question, List<Answer>>?>(null) }; var data by dataState
    // A non-null answer here opens the report dialog for that answer.
    val answerReport = remember { mutableStateOf<Answer?>(null) }
    val editingState = remember { mutableStateOf<Answer?>(null) }; val deletingState = remember { mutableStateOf<Answer?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var editingQuestion by remember { mutableStateOf(false) }
    var editingAnswer by editingState
    var deletingAnswer by deletingState
    // Holds a (kind, targetId) pair; on this screen only the question's Report button sets it.
    var reporting by remember { mutableStateOf<Pair<String, String>?>(null) }
    val noticeState = remember { mutableStateOf<String?>(null) }; var notice by noticeState
    // Keyed only on reload. errorMsg is not reset when a load starts; only a successful load
    // clears it.
    LaunchedEffect(reload) {
        loading = true
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(load())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // After a failure, data keeps the previously loaded pair, so earlier content stays on
        // screen beside the error.
        result.onSuccess { data = it; errorMsg = null }
            .onFailure { errorMsg = it.userText() }
        loading = false
    }
    val question = data?.first
    // canAnswer stays false until a question has loaded.
    val canAnswer = question != null && question.canAnswer
    Scaffold(topBar = {
        Column {
            BackTopBar(tr("Question", "প্রশ্ন"), onBack)
            // Actions appear only once the question has loaded and me is non-null. The author
            // (question.mine) gets Edit and Delete, and everyone else gets Report.
            if (question != null && me != null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.End) {
                    if (question.mine) {
                        TextButton({ editingQuestion = true }) { Text(tr("Edit", "বদলান")) }
                        TextButton({ confirmDelete = true }) { Text(tr("Delete", "মুছুন")) }
                    } else {
                        TextButton({ reporting = "question" to question.id }) { Text(tr("Report", "রিপোর্ট")) }
                    }
                }
            }
        }
    }) { padding ->
        HealthDiscussionKtQuestionDetailScreen4(scope, id, onChanged, me, canAnswer, dataState, loadingState, errorState, reloadState,
            answerReport, editingState, deletingState, remember { mutableStateOf("") }, remember { mutableStateOf(false) }, noticeState)(padding)
    }
    // The dialog is closed before the launch, so a second tap cannot send a second report; the
    // outcome arrives through noticeState or errorState.
    answerReport.value?.let { a ->
        ReportDialog({ answerReport.value = null }) { answerReport.value = null; scope.launch { reportAnswer("answer", id, a.id, noticeState, errorState) } }
    }
    reporting?.let { (kind, targetId) ->
        ReportDialog({ reporting = null }) {
            reporting = null
            scope.launch {
                // The question id is always sent as context; for a question report the target id
                // is that same id.
                runCatching { Moderation.report(kind, id, targetId) }
                    .onSuccess { notice = tr("Thanks, we'll review it.", "ধন্যবাদ, আমরা এটি দেখব।") }
                    .onFailure { errorMsg = it.userText() }
            }
        }
    }
    // A question counts as answered if answerCount is positive or any answers are loaded, so
    // answerCount 0 with one loaded answer still opens the anonymity-only dialog.
    if (editingQuestion && question != null && (question.answerCount > 0 || !data?.second.isNullOrEmpty())) {
        // Answered questions only allow switching anonymity.
        AnsweredEditDialog(question.anonymous, { editingQuestion = false }) { anonymous ->
            Community.editQuestion(id, question.text, anonymous)
            onChanged()
            reload++
        }
    } else if (editingQuestion && question != null) {
        // The second lambda argument is ignored.
        EditTextDialog(tr("Edit question", "প্রশ্ন বদলান"), question.text, 1000, { editingQuestion = false }) { text, _ ->
            Community.editQuestion(id, text)
            // This runs only if editQuestion returns without throwing.
            editingQuestion = false
            onChanged()
            reload++
        }
    }
    // Copying the state into a local val gives a stable non-null reference for the dialog and its
    // save lambda.
    val answer = editingAnswer
    if (answer != null) {
        EditTextDialog(tr("Edit answer", "উত্তর বদলান"), answer.text, 2000, { editingAnswer = null }) { text, _ ->
            Community.editAnswer(id, answer.id, text)
            editingAnswer = null
            reload++
        }
    }
    val toDelete = deletingAnswer
    if (toDelete != null) {
        // Confirming clears deletingAnswer before launching the delete, so the dialog closes
        // immediately. A failure is shown through errorMsg.
        AlertDialog(onDismissRequest = { deletingAnswer = null },
            confirmButton = { TextButton(onClick = {
                deletingAnswer = null
                scope.launch {
                    runCatching { Community.deleteAnswer(id, toDelete.id) }
                        .onSuccess { onChanged(); reload++ }
                        .onFailure { errorMsg = it.userText() }
                }
            }) { Text(tr("Delete", "মুছুন")) } },
            dismissButton = { TextButton({ deletingAnswer = null }) { Text(tr("Cancel", "বাতিল")) } },
            title = { Text(tr("Delete answer?", "উত্তর মুছবেন?")) },
            text = {
                if (!toDelete.mine) {
                    // The warning appears only when the answer does not belong to the current
                    // user.
                    Text(tr("You're deleting someone else's answer as an admin. This is recorded.",
                        "অ্যাডমিন হিসেবে অন্যের উত্তর মুছছেন। এটা রেকর্ডে থাকবে।"))
                }
            })
    }
    // After a question is deleted there is nothing to reload, so success calls onChanged and then
    // leaves with onBack.
    if (confirmDelete) {
        AlertDialog(onDismissRequest = { confirmDelete = false },
            confirmButton = { TextButton(onClick = {
                confirmDelete = false
                scope.launch {
                    runCatching { Community.deleteQuestion(id) }
                        .onSuccess { onChanged(); onBack() }
                        .onFailure { errorMsg = it.userText() }
                }
            }) { Text(tr("Delete", "মুছুন")) } },
            dismissButton = { TextButton({ confirmDelete = false }) { Text(tr("Cancel", "বাতিল")) } },
            title = { Text(tr("Delete question?", "প্রশ্ন মুছবেন?")) })
    }
}

@Composable
internal fun AnsweredEditDialog(initialAnonymous: Boolean, onDismiss: () -> Unit, onAnonymous: suspend (Boolean) -> Unit) {
    // Edits only the anonymity flag. While busy, tapping outside and Cancel both do nothing.
    // Success calls onDismiss, and failure shows the error and re-enables the buttons.
    val scope = rememberCoroutineScope()
    // Seeded once from initialAnonymous; later changes to that parameter are ignored while this
    // state is remembered.
    var anonymous by remember { mutableStateOf(initialAnonymous) }
    var busy by remember { mutableStateOf(false) }; var err by remember { mutableStateOf<String?>(null) }
    AlertDialog(onDismissRequest = { if (!busy) onDismiss() }, title = { Text(tr("Answered question", "উত্তর-পাওয়া প্রশ্ন")) },
        text = { Column {
            AnonymousToggleRow(anonymous, { anonymous = it }, tr("Ask anonymously", "বেনামে প্রশ্ন করুন"))
            if (err != null) Text(err!!, color = MaterialTheme.colorScheme.error) } },
        confirmButton = { TextButton(enabled = !busy, onClick = {
            busy = true; err = null
            scope.launch { runCatching { onAnonymous(anonymous) }.fold(onSuccess = { onDismiss() },
                onFailure = { err = it.userText(); busy = false }) }
        }) {
            Text(tr("Save", "সংরক্ষণ")) } },
        dismissButton = { TextButton(onDismiss, enabled = !busy) { Text(tr("Cancel", "বাতিল")) } })
}

/** Checkbox row for posting anonymously, with an optional hint below it. */
@Composable
private fun AnonymousToggleRow(checked: Boolean, onChange: (Boolean) -> Unit, label: String, hint: String? = null) {
    CheckRow(checked, label, "anonymous_toggle", onChange = onChange)
    // The hint shows only when one is passed; AnsweredEditDialog passes none.
    if (hint != null) Text(hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
