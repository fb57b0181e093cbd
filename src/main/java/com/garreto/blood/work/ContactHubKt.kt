/*
 * Builds the contact hub screen: a feed of chat threads and calls loaded page by page from HubApi,
 * with a header of counts above it. ContactHubScreen owns the state (page, error, refresh tick,
 * deeper flag, open thread, busy row) and keys all of it to the HubWho built from role and biz. It
 * hands those MutableStates to the head, list and open-thread content, so helpers such as
 * loadMore, openThread, openCall and close can change the same state. A refetch runs whenever the
 * tick is bumped, either by a chat event or by a once-a-minute poll while the screen is resumed.
 * On wide screens with rows, the list and the open thread sit side by side; otherwise the thread
 * opens in a full-screen dialog. HubHeadLoader polls the same first page only to report header
 * counts, and the row composables draw each thread or call.
 */
package com.garreto.blood.work

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.ambulance.carLabel
import com.garreto.blood.core.ui.WidthClass
import com.garreto.blood.core.ui.widthClass
import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import com.garreto.blood.chat.ChatEvents
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.ChatUnread
import com.garreto.blood.core.Features
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LocalInDetailPane
import com.garreto.blood.core.ui.PanePlaceholder
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.ui.listPaneWidth
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.doctor.appointment.rememberResumed
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Poll interval shared by the screen and HubHeadLoader: 60 000 ms, so one refetch per minute while
 * resumed.
 */
private const val HUB_POLL_MS = 60_000L

@Composable
fun ContactHubScreen(
    biz: MyBiz?, role: String, shownMain: Set<String>,
    go: (String) -> Unit, onBack: () -> Unit, onHead: (HubHead) -> Unit = {},
    now: Long = System.currentTimeMillis(),
) {
    // HubWho is rebuilt only when one of these keys changes. Every state below is remembered with
    // who as its key, so a new business or role drops the loaded page, error, open thread and busy
    // marker, and loading starts over.
    val who = remember(biz?.key, biz?.shopId, biz?.bankId, role) { HubWho.of(role, biz) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val pageState = remember(who) { mutableStateOf<HubPage?>(null) }
    var page by pageState
    val errState = remember(who) { mutableStateOf<String?>(null) }
    var err by errState
    // Bumped by chat events and the foreground poll so the feed refetches.
    val tickState = remember(who) { mutableIntStateOf(0) }
    var tick by tickState
    // True while loadMore's request is running; loadMore sets it before launching and clears it
    // after success or failure.
    val loadingMore = remember(who) { mutableStateOf(false) }
    // Set once older pages were appended, so a refetch merges instead of replacing them.
    val deeperState = remember(who) { mutableStateOf(false) }
    val deeper by deeperState
    // The open thread; while it is non-null it shows in the detail pane or in a full-screen
    // dialog, and close sets it back to null.
    val threadState = remember(who) { mutableStateOf<HubThread?>(null) }
    val thread by threadState
    // Holds the key of the call row whose destination openCall is resolving, so further taps are
    // ignored until that finishes.
    val busyState = remember(who) { mutableStateOf<String?>(null) }

    // Runs on first composition and again on each tick change. A new tick cancels a fetch still
    // running, and every run asks for the newest page (cursor null).
    LaunchedEffect(who, tick) {
        val result = try {
            Result.success(HubApi.page(who, null))
        } catch (e: Throwable) {
            // Ordinary cancellation from a new tick or leaving composition is rethrown so the
            // coroutine ends. A timeout is also a CancellationException, but it is treated as a
            // failed load and shown as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { p ->
            val prev = page
            // After older pages were appended, the fresh first page is merged with the rows
            // already shown and keeps prev.next, so the older-page cursor stays where loadMore
            // left it; replacing outright would cut the list back to one page.
            page = if (deeper && prev != null)
                p.copy(items = HubApi.merge(p.items, prev.items), next = prev.next)
            else p
            err = null
            onHead(HubHead(p.unread, p.threads, p.calls))
        }
        // On failure the previous page stays on screen; only the error text is set.
        result.onFailure { err = it.userText() }
    }
    // An incoming chat event refreshes the feed.
    LaunchedEffect(who) {
        ChatEvents.events.collect { tick++ }
    }
    // Light periodic poll while the screen is in the foreground.
    val resumed = rememberResumed()
    LaunchedEffect(who, resumed) {
        // Changing resumed restarts this effect, so going to the background cancels the loop and
        // nothing is polled until the screen resumes.
        while (resumed) {
            delay(HUB_POLL_MS)
            tick++
        }
    }

    val current = page
    // Before the first page arrives, the header falls back to hubPartsNow: zero unread and
    // sections taken from feature flags.
    val headParts = if (current != null) HubHead(current.unread, current.threads, current.calls) else hubPartsNow()
    val twoPane = isTwoPane()

    // Per-row car labels, only for ambulance operators.
    val carNames: Map<String, String> = if (who.kind == "ambulance") {
        MyWork.summary.value.ambulances.associateBy({ it.id }, { carLabel(it) })
    } else emptyMap()
    // Car labels matter only when rows can differ: two or more ambulances give multiCar true,
    // while one or none give false.
    val multiCar = carNames.size > 1

    // The two-pane layout needs a wide screen and at least one row; loading, error and an empty
    // feed use the single column even on wide screens.
    val showTwoPane = twoPane && current != null && current.items.isNotEmpty()

    // The head and list are lambdas so the same content can be placed in either layout without
    // duplication.
    val head: @Composable ColumnScope.() -> Unit = {
        with(ContactHubHead(biz, onBack, headParts, current, who)) { invoke() }
    }

    val list: @Composable ColumnScope.() -> Unit = {
        with(
            ContactHubList(
                current, errState, tickState, who, headParts, shownMain, go, pageState, loadingMore, scope,
                deeperState, context, now, threadState, onHead, role, showTwoPane, multiCar, carNames, busyState,
            )
        ) { invoke() }
    }

    if (showTwoPane) {
        Column(Modifier.fillMaxSize().testTag("biz_hub")) {
            Column(
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                head()
            }
            Row(Modifier.weight(1f).fillMaxWidth()) {
                // The list pane has a fixed width and scrolls on its own; the detail box after the
                // divider takes the rest of the row.
                Box(Modifier.width(listPaneWidth()).fillMaxHeight()) {
                    Column(
                        Modifier.fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 24.dp)
                            .testTag("hub_list"),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        list()
                    }
                }
                VerticalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                Box(
                    Modifier.weight(1f).fillMaxHeight()
                        .testTag("hub_pane"),
                ) {
                    val t = thread
                    // With no thread selected, the detail pane shows a placeholder icon and text.
                    if (t == null) {
                        Column(
                            Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                        ) {
                            PanePlaceholder(R.drawable.ic_chat_bubble_outline, HubText.pick())
                        }
                    } else {
                        // Keying on threadId makes a switch to another thread recreate this
                        // content and its remembered state instead of reusing the previous
                        // thread's.
                        key(t.threadId) {
                            CompositionLocalProvider(LocalInDetailPane provides true) {
                                ContactHubOpenContent(t, threadState, shownMain, role, busyState, scope, go).Content()
                            }
                        }
                    }
                }
            }
        }
    } else {
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .padding(bottom = 24.dp)
                .readableWidth(false)
                .testTag("biz_hub"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                head()
            }
            list()
        }
        // In the single column an open thread covers the list in a full-screen dialog, and
        // dismissing it calls close to clear threadState.
        thread?.let { t ->
            FullScreenDialog({ close(threadState) }, false) {
                ContactHubOpenChatContent(t, threadState).Content()
            }
        }
    }
}

/**
 * Reports header counts without showing the feed. It fetches the first page right away and then
 * every HUB_POLL_MS while resumed. The effect restarts, and so refetches at once, when who, the
 * chat-event tick, ChatUnread's total or the resume state changes. A null who composes nothing.
 */
@Composable
fun HubHeadLoader(who: HubWho?, onHead: (HubHead) -> Unit) {
    if (who == null) return
    var tick by remember(who) { mutableIntStateOf(0) }
    val unreadTotal = ChatUnread.total.intValue
    val resumed = rememberResumed()
    LaunchedEffect(who) {
        ChatEvents.events.collect { tick++ }
    }
    LaunchedEffect(who, tick, unreadTotal, resumed) {
        // While not resumed the effect returns at once, so nothing is fetched until the screen
        // resumes.
        if (!resumed) return@LaunchedEffect
        while (true) {
            val result = try {
                Result.success(HubApi.page(who, null))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // Failures are dropped silently, and the loop waits one interval before trying again.
            result.onSuccess { p -> onHead(HubHead(p.unread, p.threads, p.calls)) }
            delay(HUB_POLL_MS)
        }
    }
}

/** Sections the app can offer before the backend has answered. */
fun hubPartsNow(): HubHead =
    HubHead(0, Features.on("chat"), Features.on("calls_audio") || Features.on("appt_video"))

/** Clears the open thread, which closes its detail. */
internal fun close(openState: MutableState<HubThread?>) {
    openState.value = null
}

/** Appends the next older page below the rows already shown. */
internal fun loadMore(
    scope: CoroutineScope, pageState: MutableState<HubPage?>, loadingMore: MutableState<Boolean>,
    who: HubWho, deeper: MutableState<Boolean>, context: Context,
) {
    // Returns early with no page loaded yet or with next null, which means there is no older page
    // to fetch.
    val p = pageState.value ?: return
    val before = p.next ?: return
    loadingMore.value = true
    scope.launch {
        val result = try {
            Result.success(HubApi.page(who, before))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { more ->
            val base = pageState.value ?: p
            // Older rows go after the current ones and more.next becomes the cursor. Setting
            // deeper makes later refetches merge rather than replace.
            pageState.value = base.copy(items = HubApi.append(base.items, more.items), next = more.next)
            deeper.value = true
        }
        // A failure leaves the page unchanged and shows a short toast; loadingMore is cleared on
        // both paths.
        result.onFailure { Toast.makeText(context, it.userText(), Toast.LENGTH_SHORT).show() }
        loadingMore.value = false
    }
}

/**
 * Resolves a call row's destination through HubGo.target from its ctx, refId and role, then
 * navigates. The busy state holds item.key while this runs and makes other calls return early. A
 * null target just clears busy without navigating.
 */
internal fun openCall(scope: CoroutineScope, busy: MutableState<String?>, role: String, go: (String) -> Unit, item: HubItem) {
    if (busy.value != null) return
    busy.value = item.key
    scope.launch {
        val dest = HubGo.target(item.ctx, item.refId, role)
        busy.value = null
        if (dest != null) go(dest)
    }
}

/**
 * Opens the thread and, if it had unread messages, clears them locally. For example, a page total
 * of 5 with a thread holding 2 leaves that row at 0 and a total of 3, which is also passed to
 * onHead. coerceAtLeast keeps the total at 0 when the counts disagree, such as 1 minus 2.
 */
internal fun openThread(onHead: (HubHead) -> Unit, open: MutableState<HubThread?>, pageState: MutableState<HubPage?>, t: HubThread) {
    open.value = t
    val p = pageState.value
    // With no page loaded or no unread in this thread, only the open thread changes.
    if (p == null || t.unread <= 0) return
    // Clear this thread's unread count locally and lower the total to match.
    val unread = (p.unread - t.unread).coerceAtLeast(0)
    val items = p.items.map { item ->
        if (item is HubThread && item.threadId == t.threadId) item.copy(unread = 0) else item
    }
    pageState.value = p.copy(items = items, unread = unread)
    onHead(HubHead(unread, p.threads, p.calls))
}

/**
 * Maps a thread to a chat navigation target; a blank peer uid is passed as null.
 */
internal fun hubChatTarget(thread: HubThread): ChatNav.Target = ChatNav.Target(
    thread.ctx,
    thread.refId,
    thread.peer.uid.takeIf { !it.isBlank() },
    thread.threadId,
    thread.peer.name,
    thread.peer.photoThumb,
)

/**
 * The when has no else branch, so HubThread and HubCall must cover every HubItem for this to
 * compile.
 */
internal fun peerName(item: HubItem): String = when (item) {
    is HubThread -> item.peer.name
    is HubCall -> item.peer.name
}

@Composable
internal fun HubRow(
    item: HubItem,
    compact: Boolean,
    selected: Boolean,
    branch: String?,
    busy: Boolean,
    home: Boolean,
    tap: (() -> Unit)?,
) {
    val scheme = MaterialTheme.colorScheme
    val thread = item as? HubThread
    val call = item as? HubCall
    // Calls take their kind from HubCalls.kind, and threads always use "thread".
    val kind = call?.let { HubCalls.kind(it) } ?: "thread"
    val unread = (thread?.unread ?: 0) > 0
    val readOnly = thread != null && !thread.canSend
    // Checked in order: a read-only thread gets a muted bubble, any other thread a primary bubble,
    // then missed, incoming and live calls; every other call kind gets the outgoing icon.
    val icon = when {
        thread != null && readOnly ->
            HubIcon(R.drawable.ic_chat_bubble_outline, scheme.surfaceContainerLow, scheme.onSurfaceVariant)
        thread != null -> HubIcon(R.drawable.ic_chat_bubble_outline, scheme.primaryContainer, scheme.primary)
        kind == "missed" -> HubIcon(R.drawable.ic_call_missed, scheme.errorContainer, scheme.error)
        kind == "in" -> HubIcon(R.drawable.ic_call_received, scheme.surfaceContainerLow, scheme.primary)
        kind == "live" -> HubIcon(R.drawable.ic_phone_in_talk, scheme.surfaceContainerLow, scheme.primary)
        else -> HubIcon(R.drawable.ic_call_made, scheme.surfaceContainerLow, scheme.primary)
    }
    val word = HubText.ctxWord(item.ctx, home)
    // Joins the non-blank context word and branch with a middle dot: both present gives "word ·
    // branch", one blank leaves only the other, and both blank gives an empty string.
    val ctxLine = listOfNotNull(
        if (word.isBlank()) null else word,
        if (branch != null && !branch.isBlank()) branch else null,
    ).joinToString(" \u00b7 ")
    val shape = RoundedCornerShape(14.dp)
    val container = if (selected) scheme.primaryContainer else scheme.surfaceContainerLowest
    val border = BorderStroke(1.dp, if (selected) scheme.primary else scheme.surfaceVariant)
    val modifier = Modifier.fillMaxWidth().heightIn(min = if (compact) 68.dp else 72.dp).testTag("hub_row")
    // Context goes on the text line on wide screens, on its own line otherwise.
    val wide = !compact && widthClass() != WidthClass.COMPACT
    val body: @Composable () -> Unit = {
        HubRowBody(selected, scheme, icon, kind, wide, ctxLine, readOnly, item, unread, busy, thread, call)()
    }
    // A tappable row becomes a clickable Surface, disabled while busy. A row without tap merges
    // its children's semantics so accessibility reads it as one item.
    if (tap != null) {
        Surface(
            onClick = tap,
            modifier = modifier,
            enabled = !busy,
            shape = shape,
            color = container,
            border = border,
            content = body,
        )
    } else {
        Surface(
            modifier.semantics(mergeDescendants = true) {},
            shape = shape,
            color = container,
            border = border,
            content = body,
        )
    }
}

/**
 * Emits the context text and the read-only marker as siblings for the caller's layout to place. An
 * empty text is skipped, and the dot separator appears only when both parts are shown.
 */
@Composable
internal fun CtxBits(text: String, readOnly: Boolean) {
    val scheme = MaterialTheme.colorScheme
    val style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp)
    if (text.isNotEmpty()) {
        Text(
            text,
            color = scheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
    }
    if (readOnly) {
        if (text.isNotEmpty()) {
            Text(" \u00b7 ", color = scheme.onSurfaceVariant, style = style)
        }
        Row(Modifier.testTag("hub_ro"), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_lock, null, Modifier.size(13.dp), scheme.onSurfaceVariant)
            Spacer(Modifier.width(3.dp))
            Text(HubText.readOnly(), color = scheme.onSurfaceVariant, maxLines = 1, style = style)
        }
    }
}

/**
 * Shows the last message on one line, prefixed with the "you" word for the user's own messages.
 * The weight turns semibold while the thread has unread messages.
 */
@Composable
internal fun ThreadLine(thread: HubThread, unread: Boolean) {
    val scheme = MaterialTheme.colorScheme
    val style = MaterialTheme.typography.bodyMedium
    val weight = if (unread) FontWeight.SemiBold else FontWeight.Normal
    val prefix = if (thread.mine) HubText.you() else ""
    val text = thread.text
    // A bare camera or pin emoji stands for a photo or location message.
    if (text != "\uD83D\uDCF7" && text != "\uD83D\uDCCD") {
        Text(
            prefix + thread.text,
            fontWeight = weight,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
    } else {
        if (prefix.isNotEmpty()) {
            Text(prefix, fontWeight = weight, maxLines = 1, style = style)
        }
        // The first marker string maps to the image icon and photo word, and the other to the
        // location icon and word.
        val res = if (thread.text == "\uD83D\uDCF7") R.drawable.ic_image else R.drawable.ic_location_on
        AppIcon(res, null, Modifier.size(16.dp), scheme.onSurfaceVariant)
        Spacer(Modifier.width(6.dp))
        Text(
            if (thread.text == "\uD83D\uDCF7") HubText.photo() else HubText.location(),
            fontWeight = weight,
            maxLines = 1,
            style = style,
        )
    }
}

/**
 * A missed call's text is red and semibold; any extra text goes after a middle dot in the default
 * style, and the whole line ellipsizes to one line.
 */
@Composable
internal fun CallLine(call: HubCall, kind: String, extra: String = "") {
    val missed = kind == "missed"
    val scheme = MaterialTheme.colorScheme
    val text = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = if (missed) scheme.error else scheme.onSurface,
                fontWeight = if (missed) FontWeight.SemiBold else FontWeight.Normal,
            ),
        ) {
            append(HubText.callLine(call))
        }
        if (extra.isNotEmpty()) append(" \u00b7 $extra")
    }
    Text(
        text,
        color = scheme.onSurface,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Loading placeholder: a short bar at 20% width, then four 72 dp bars matching the non-compact
 * row's minimum height.
 */
@Composable
internal fun HubSkeleton() {
    Column(
        Modifier.fillMaxWidth().testTag("hub_loading"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SkeletonBar(Modifier.fillMaxWidth(0.2f).height(18.dp))
        repeat(4) {
            SkeletonBar(Modifier.fillMaxWidth().height(72.dp))
        }
    }
}

/**
 * Empty-state card that passes the section flags, role and navigation on to HubEmptyContent.
 */
@Composable
internal fun HubEmpty(
    role: String,
    threads: Boolean,
    calls: Boolean,
    shownMain: Set<String>,
    go: (String) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Surface(
        Modifier.fillMaxWidth().padding(top = 24.dp).testTag("hub_empty"),
        shape = RoundedCornerShape(14.dp),
        color = scheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, scheme.surfaceVariant),
    ) {
        HubEmptyContent(scheme, threads, calls, role, shownMain, go)
    }
}
