/*
 * Shows community health tips as a paged list tab, a screen for writing a new tip, and a detail
 * screen where a tip can be read, edited, reported or deleted. The list pages by a start marker:
 * for each page index it keeps the createdAt of the last tip on the page before it, and passes
 * that marker to the injected load function. Posting, editing, deleting and reporting call
 * Community or Moderation inside coroutines from rememberCoroutineScope. Any exception they throw
 * becomes on-screen text through userText. Callers hear about changes only through the onPosted,
 * onChanged and onBack callbacks.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedIconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FabScroll
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.SmallFab
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Lists tips one page at a time. load gets the page's start marker, null for the first page, and
 * returns a batch. A batch of 30 or more is taken to mean more may follow, so 30 shows Load more
 * and 29 hides it. When the caller changes refresh, the current page is fetched again.
 */
@Composable
fun HealthTipsTab(
    refresh: Int,
    me: CommunityMe?,
    onOpenTip: (Tip) -> Unit,
    onPostTip: () -> Unit,
    load: suspend (Long?) -> List<Tip> = { Community.tips(it) },
) {
    val scope = rememberCoroutineScope()
    // Zero-based page index, read by the effect below and by the arrow buttons.
    var page by remember { mutableIntStateOf(0) }
    // Where each page starts: after the oldest tip shown on the page before it (none for the first).
    val starts = remember { mutableMapOf<Int, Long?>(0 to null) }
    // Starts true so the first frame shows LoadingBox before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var hasMore by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var list by remember { mutableStateOf<List<Tip>>(emptyList()) }
    var loadingMore by remember { mutableStateOf(false) }
    // Changed only by the Retry button, and it has no use other than as an effect key.
    var retry by remember { mutableIntStateOf(0) }

    // Restarts whenever page, refresh or retry changes; each run fetches the page's batch from its
    // start and replaces list, dropping anything added by Load more.
    LaunchedEffect(page, refresh, retry) {
        loading = true; errorMsg = null
        // The right arrow writes a page's entry before moving to it, so starts[page] is set by the
        // time this runs.
        try { val r = load(starts[page]); list = r; hasMore = r.size >= 30 }
        catch (e: Throwable) {
            // Cancellation ends the effect; timeouts are reported like other errors
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
        }
        loading = false
    }

    // Scroll events from the list are also offered to FabScroll.connection.
    Box(Modifier.fillMaxSize().nestedScroll(FabScroll.connection)) {
    // The 96dp bottom padding leaves room below the last item for the floating button.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = {}, contentPadding = PaddingValues(0.dp),
                    modifier = Modifier.widthIn(min = 86.dp)){
                    Box(Modifier.clickable {  }
                        .widthIn(min = 86.dp).height(36.dp).padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center
                    ) { Text(tr("Most voted", "সবচেয়ে ভোট"))}
                }
                Spacer(Modifier.width(8.dp))
                // Going back keeps the earlier pages' entries in starts, so each page is fetched
                // again from the same marker.
                OutlinedIconButton(
                    onClick = { if (page > 0) page-- }, enabled = page > 0,
                    modifier = Modifier.size(40.dp), shape = androidx.compose.foundation.shape.CircleShape
                ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null) }
                Spacer(Modifier.width(4.dp))
                // Does nothing on an empty list. After Load more, the last tip is one of the
                // appended ones, so the next page starts after everything shown. This arrow stays
                // enabled even when hasMore is false.
                OutlinedIconButton(
                    onClick = { list.lastOrNull()?.let { starts[page + 1] = it.createdAt; page++ } },
                    modifier = Modifier.size(40.dp), shape = androidx.compose.foundation.shape.CircleShape
                ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null) }
            }
        }
        when {
            // The order matters: loading hides any error, and an error hides the empty note.
            loading -> item { LoadingBox() }
            errorMsg != null -> item { ErrorText(errorMsg); Button({ retry++ }) { ButtonContent(false, tr("Retry", "আবার চেষ্টা")) } }
            list.isEmpty() -> item { SmallNote(tr("No tips yet", "এখনও কোনো টিপস নেই")) }
            else -> {
                // Keys are tip ids, so they must be unique within list; otherwise LazyColumn
                // rejects duplicate keys.
                items(list, key = { it.id }) { tip ->
                OutlinedCard(Modifier.fillMaxWidth().clickable{ onOpenTip(tip)}) {
                    Column(Modifier.padding(12.dp)) {
                        Spacer(Modifier.height(6.dp))
                        if (tip.checking) CommunityTags(underReview = true)
                        if (tip.unverified) UnverifiedTag()
                        Text(tip.title, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        AuthorLine(tip.authorName, tip.badge, tip.createdAt, tip.badgeLabel)
                    }
                }
            }
                if (hasMore) item {
                    if (loadingMore) LoadingBox()
                    else TextButton(
                        onClick = {
                            // Continue after the oldest tip shown so far
                            scope.launch {
                                loadingMore = true
                                // runCatching catches every failure here, cancellation included.
                                // On failure list and hasMore stay as they were, and the button
                                // comes back so the user can try again.
                                runCatching { load(list.lastOrNull()?.createdAt) }
                                    .onSuccess { more -> list = list + more; hasMore = more.size >= 30 }
                                loadingMore = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(tr("Load more", "আরও দেখুন")) }
                }
            }
        }
    }
        // The post button shows only for a signed-in user with an approved badge; a null me hides
        // it.
        if (me?.approvedBadge != null) {
            SmallFab(tr("Tip", "টিপস"), R.drawable.ic_edit_note, onPostTip,
                Modifier.align(Alignment.BottomEnd).padding(16.dp))
        }
    }
}

/**
 * Collects a new tip. Typed input is cut to 200 characters for the title and 5000 for the body.
 * Post is enabled only while not posting and when both fields hold non-blank text. On success
 * onPosted runs. On failure the message is shown, and finally clears posting in both cases.
 */
@Composable
fun PostTipScreen(onPosted: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf("") }; var body by remember { mutableStateOf("") }
    var posting by remember { mutableStateOf(false) }; var errorMsg by remember { mutableStateOf<String?>(null) }
    Scaffold(topBar = { BackTopBar(tr("Post a tip", "টিপস দিন"), onBack) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(ContentFilter.NOTE, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            OutlinedTextField(title, { title = it.take(200) }, label = { Text(tr("Title", "শিরোনাম")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(body, { body = it.take(5000) }, label = { Text(tr("Body", "বিবরণ")) }, minLines = 5, modifier = Modifier.fillMaxWidth())
            ErrorText(errorMsg)
            // The trimmed text is captured before launch, so edits made while the request runs
            // don't change what is sent.
            Button(enabled = !posting && title.trim().isNotBlank() && body.trim().isNotBlank(),
                onClick = { errorMsg = null; val t = title.trim(); val b = body.trim(); scope.launch { try { posting = true; Community.postTip(t, b); onPosted() } catch (e: Throwable) { errorMsg = e.userText()} finally { posting = false } } }) { ButtonContent(posting, tr("Post", "পোস্ট")) }
        }
    }
}

/**
 * State is keyed by tip0.id. A different tip resets current, while a new tip0 with the same id
 * keeps local edits. The editing, delete and report flags are passed to TipDetailTopBar as
 * MutableState objects, so its actions can open the dialogs below.
 */
@Composable
fun TipDetailScreen(tip0: Tip, me: CommunityMe?, onChanged: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val tip = remember(tip0.id) { mutableStateOf(tip0) }; val editingState = remember { mutableStateOf(false) }
    var current by tip; var editing by editingState
    var errorMsg by remember { mutableStateOf<String?>(null) }; var infoMsg by remember { mutableStateOf<String?>(null) }
    val deleteState = remember { mutableStateOf(false) }; var showDelete by deleteState
    val reportState = remember { mutableStateOf(false) }; var showReport by reportState
    Scaffold(topBar = { TipDetailTopBar(onBack, me, tip, reportState, editingState, deleteState) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            CommunityNotice()
            Text(current.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // Blank or literal "null" badges count as no badge
            AuthorLine(current.authorName, current.badge.let { if (it.isBlank() || it == "null") null else it }, current.createdAt, current.badgeLabel, current.unverified)
            CommunityTags(current.checking)
            if (current.checking) CheckingLine()
            Spacer(Modifier.height(4.dp))
            Text(current.body, style = MaterialTheme.typography.bodyLarge)
            if (current.edited) EditedNote()
            ErrorText(errorMsg); InfoText(infoMsg)
        }
    }
    // The dialog closes before the request is sent. The report carries type "tip", the id and the
    // title as its reason, and a failure appears in errorMsg.
    if (showReport) ReportDialog(onDismiss = { showReport = false }) { showReport = false
        scope.launch { try { Moderation.report("tip", current.id, reason = current.title); infoMsg = tr("Report submitted", "রিপোর্ট পাঠানো হয়েছে"); errorMsg = null } catch (e: Throwable) { errorMsg = e.userText() } } }
    // If editTip throws, the steps after it in onSave don't run: current keeps its old text, the
    // dialog stays open and onChanged isn't called. A null title is saved as an empty string.
    if (editing) EditTextDialog(
        tr("Edit tip",
            "টিপস বদলান"), current.body, 3000,
        onDismiss = { editing = false },
        onSave = { newBody, newTitle -> Community.editTip(current.id, newTitle.orEmpty(), newBody); current = current.copy(title = newTitle.orEmpty(), body = newBody, edited = true); editing = false; onChanged() },
        extraInitial = current.title,
    )
    // After a successful delete, onChanged runs before onBack. On failure the screen stays open
    // and shows the error.
    if (showDelete) AlertDialog(
        onDismissRequest = { showDelete = false },
        confirmButton = { TextButton(onClick = { showDelete = false; scope.launch { try { Community.deleteTip(current.id); onChanged(); onBack() } catch (e: Throwable) { errorMsg = e.userText()} } }) { Text(tr("Delete", "মুছুন")) } },
        dismissButton = { TextButton(onClick = { showDelete = false }) { Text(tr("Cancel", "বাতিল")) } },
        title = { Text(tr("Delete this tip?", "এই টিপসটি মুছে ফেলবেন?")) })
}
