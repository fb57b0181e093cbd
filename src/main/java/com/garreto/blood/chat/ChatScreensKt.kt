/*
 * Shows a one-to-one chat conversation. ChatScreen resolves a thread from its navigation target in
 * one of two ways: it opens the thread directly from ctx and refId, or it calls openByThread with
 * a bare thread id. It then shows server messages merged with this user's items waiting in
 * ChatQueue. Server data comes from four sources: the first page of the open call, an eight-second
 * polling loop while the screen is resumed, ChatEvents for this thread, and explicit older-page
 * loads. The thread's canSend flag decides whether the Composer or ClosedBanner is shown;
 * refreshes can flip it either way, while blocking and closing failures set it to false locally.
 * The remaining composables draw the header, avatar and banner, and OnResume reruns a block on
 * each resume after the first.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garreto.blood.R
import com.garreto.blood.calls.CallBlockDialog
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.security.RecentsPrivacy
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.rememberAvatar
import com.garreto.blood.core.userText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the peer's contact actions as icons in the chat header, passing ctx, refId and the peer
 * through unchanged with forceCloud off.
 */
@Composable
internal fun ChatHeaderCalls(ctx: String, refId: String, peerUid: String?, peerName: String) {
    ContactActions(
        ctx, refId, peerUid, peerName,
        style = ContactStyle.ICONS,
        forceCloud = false,
    )
}

/**
 * Keeps all conversation state in remembered variables, so it lives only while this screen stays
 * in composition. selfRepoCard is drawn in the top bar between the call icons and the menu.
 */
@Composable
fun ChatScreen(
    target: ChatNav.Target,
    onBack: () -> Unit,
    selfRepoCard: (@Composable () -> Unit)? = null,
) {
    RecentsPrivacy()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Falls back to an empty string when no user is signed in. This value is compared with message
    // senders to decide which bubbles are mine and to filter queued items.
    val myUid = AuthRepository.currentUid ?: ""

    var info by remember {
        // When the target carries both threadId and ctx, info is seeded at once, so the header and
        // call actions appear before the open call returns. The seed assumes the thread is open
        // until the server says otherwise, and a missing peer uid becomes an empty string.
        mutableStateOf<ChatInfo?>(
            if (target.threadId.isNotBlank() && target.ctx.isNotBlank())
                ChatInfo(target.threadId, target.ctx, target.refId,
                    ChatPeer(target.peerUid ?: "", target.peerName, target.peerPhoto), true)
            else null
        )
    }
    var serverMessages by remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    // Cursor for the next older page. Null means there is nothing older to load, and the load
    // button is hidden.
    var nextBefore by remember { mutableStateOf<String?>(null) }
    // Becomes true only after the open call succeeds. Until then the progress bar shows and the
    // composer is busy.
    var initialOpen by remember { mutableStateOf(false) }
    // Holds the text of an open failure, which replaces the progress bar.
    var error by remember { mutableStateOf<String?>(null) }
    // A transient message, cleared six seconds after it is set.
    var notice by remember { mutableStateOf<String?>(null) }
    // Text for the closed banner. Null falls back to ChatClosed.ended() inside ClosedBanner.
    var closedText by remember { mutableStateOf<String?>(null) }
    var loadingOlder by remember { mutableStateOf(false) }
    // The highest read marker already reported. It is passed to readUpTo so the same position is
    // not sent twice.
    var lastReadSent by remember { mutableLongStateOf(0L) }
    // Incremented on each ON_RESUME to restart the polling effect with an immediate refresh.
    var refreshTick by remember { mutableIntStateOf(0) }
    // True between resume and pause. Polling and read reporting stop while it is false.
    var resumed by remember { mutableStateOf(true) }

    // Merges the latest server page into the list and follows open/closed changes of the thread.
    suspend fun refresh(threadId: String) {
        if (threadId.isBlank()) return
        val page = try {
            ChatApi.messages(threadId)
        } catch (t: Throwable) {
            // Plain coroutine cancellation is rethrown so a cancelled effect really stops.
            // Timeouts and every other error are swallowed, so one failed poll leaves the list
            // unchanged.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            return
        }
        serverMessages = ChatLogic.merge(serverMessages, page.messages)
        val canSend = page.canSend
        // A null canSend leaves the thread state alone. Otherwise the banner text is recomputed
        // only when the flag flips: true to false sets the blocked or ended text, and false to
        // true clears it. While info is still null, the copy stays null and nothing changes.
        if (canSend != null && canSend != info?.canSend) {
            info = info?.copy(canSend = canSend)
            closedText = if (!canSend) closedTextOf(page) else null
        }
    }

    // Initialises ChatQueue with the context once when the screen enters composition.
    LaunchedEffect(Unit) { ChatQueue.init(ctx) }
    // Stays empty until info is known, which keeps the effects keyed on it idle.
    val threadId = info?.threadId ?: ""
    val queued by ChatQueue.items.collectAsState()
    // Recomputed only when the server list, the queue or the thread changes. Queued items appear
    // only for this thread and this user, converted to messages and merged with the server list.
    val messages = remember(serverMessages, queued, threadId) {
        ChatLogic.merge(
            serverMessages,
            queued
                .filter { it.threadId == threadId && it.uid == myUid && threadId.isNotBlank() }
                .map(QueuedChat::asMessage),
        )
    }

    // Reruns whenever the target changes. With both ctx and refId, the thread is opened directly,
    // and a server peer with a blank uid and name is replaced by the target's peer. Otherwise
    // openByThread resolves the context from the thread id.
    LaunchedEffect(target) {
        val result = try {
            val opened = if (target.ctx.isNotBlank() && target.refId.isNotBlank()) {
                val open = ChatApi.open(target.ctx, target.refId, target.peerUid)
                val peer = open.peer
                    .takeUnless { it.uid.isBlank() && it.name.isBlank() }
                    ?: ChatPeer(target.peerUid ?: "", target.peerName, target.peerPhoto)
                ChatInfo(open.threadId, target.ctx, target.refId, peer, open.canSend) to open.page
            } else openByThread(target.threadId)
            Result.success(opened)
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // On success the first page replaces the list instead of being merged, and the older-page
        // cursor is taken from it. closedText is only ever set here, never cleared.
        result.onSuccess { (opened, page) ->
            info = opened; serverMessages = page.messages; nextBefore = page.before
            initialOpen = true
            if (!opened.canSend) closedText = closedTextOf(page)
        }
        result.exceptionOrNull()?.let { t ->
            val failure = ChatErrors.of(t)
            // Error text is chosen in this order. A feature-off error calls Features.onPush() and
            // shows the soon text. A classified chat failure uses its own message. Network and
            // unclassified failures go to userText with a generic fallback.
            error = if (Features.isFeatureOff(t)) {
                Features.onPush()
                Features.soonText()
            } else if (failure != ChatFailure.OTHER && failure != ChatFailure.NETWORK) {
                ChatErrors.message(failure)
            } else {
                userText(t, tr("Couldn't open the conversation. Try again.", "\u0995\u09a5\u09cb\u09aa\u0995\u09a5\u09a8 \u0996\u09cb\u09b2\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"))
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on threadId, so when the thread id becomes known after opening, the observer is
    // rebuilt and the screen claims the active thread.
    DisposableEffect(lifecycleOwner, threadId) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                resumed = true
                if (threadId.isNotBlank()) {
                    // On every resume the thread is marked active and ChatPush.clear is called for
                    // it, before the refresh tick is bumped.
                    ChatEvents.activeThread = threadId
                    ChatPush.clear(ctx, threadId)
                }
                refreshTick++
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                resumed = false
                // Clears the active thread only if it still points here, so a thread claimed by
                // another screen is left alone.
                if (ChatEvents.activeThread == threadId) ChatEvents.activeThread = null
            }
        }
        // Claims the active thread at once if the screen is already resumed when the thread id
        // becomes known.
        if (threadId.isNotBlank() &&
            lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        ) {
            ChatEvents.activeThread = threadId
            ChatPush.clear(ctx, threadId)
        }
        // A newly added observer is brought up to the current lifecycle state. If the screen is
        // already resumed, this observer also receives ON_RESUME right away, which sets resumed
        // and bumps refreshTick.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Applies the same guard on dispose, so a later screen's claim survives this one
            // leaving.
            if (ChatEvents.activeThread == threadId) ChatEvents.activeThread = null
        }
    }

    // Collects ChatEvents for this thread while the thread id stays the same; a new id cancels and
    // restarts collection. Incoming triggers a full refresh, Sent merges the single message, and
    // Read marks messages as read by the peer up to the given marker. Delayed and Failed only set
    // the notice, unless the failure closes the thread.
    LaunchedEffect(threadId) {
        if (threadId.isBlank()) return@LaunchedEffect
        ChatEvents.events.collect { event ->
            when (event) {
                is ChatEvents.Event.Incoming -> if (event.threadId == threadId) refresh(threadId)
                is ChatEvents.Event.Sent ->
                    if (event.threadId == threadId) serverMessages = ChatLogic.merge(serverMessages, listOf(event.message))
                is ChatEvents.Event.Read ->
                    if (event.threadId == threadId) serverMessages = ChatLogic.markReadByPeer(serverMessages, myUid, event.upTo)
                is ChatEvents.Event.Delayed -> if (event.threadId == threadId) notice = event.text
                is ChatEvents.Event.Failed -> if (event.threadId == threadId) {
                    notice = event.text
                    // A failure that closes the thread replaces the composer with the banner.
                    if (ChatErrors.closesThread(event.failure)) {
                        info = info?.copy(canSend = false)
                        closedText = ChatClosed.of(event.failure)
                    }
                }
            }
        }
    }

    // Polling restarts whenever the thread, the resume state or refreshTick changes. It refreshes
    // immediately only once the tick is above zero, then every 8 seconds until cancelled. Example:
    // a resume sets resumed to true and raises refreshTick from 1 to 2, so the effect restarts
    // with one immediate refresh and a fresh 8-second timer.
    LaunchedEffect(threadId, resumed, refreshTick) {
        if (threadId.isBlank() || !resumed) return@LaunchedEffect
        if (refreshTick > 0) refresh(threadId)
        while (true) {
            delay(8_000)
            refresh(threadId)
        }
    }

    // Runs when the displayed list changes or the screen resumes. readUpTo sees only server
    // messages, so queued local items never produce a read marker, and a null result means there
    // is nothing new to report.
    LaunchedEffect(messages, resumed) {
        if (!resumed || threadId.isBlank()) return@LaunchedEffect
        val upTo = ChatLogic.readUpTo(serverMessages, myUid, lastReadSent) ?: return@LaunchedEffect
        // The marker is stored before the request, so a failed request is not retried for the same
        // marker; its error is swallowed.
        lastReadSent = upTo
        try {
            ChatApi.read(threadId, upTo)
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
        }
        // ChatUnread.refresh(true) runs even when the read call failed.
        ChatUnread.refresh(true)
    }

    // Keyed on the notice text, so a different notice restarts the six-second timer. Setting the
    // same text again does not restart it.
    LaunchedEffect(notice) {
        if (notice != null) {
            delay(6_000)
            notice = null
        }
    }

    // reportFor and viewPhoto hold the message that a dialog is showing; null means the dialog is
    // closed.
    var showBlock by remember { mutableStateOf(false) }
    var reportFor by remember { mutableStateOf<ChatMessage?>(null) }
    var viewPhoto by remember { mutableStateOf<ChatMessage?>(null) }
    var showMenu by remember { mutableStateOf(false) }

    // A snapshot of info for this composition, so the null checks below smart-cast.
    val currentInfo = info
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            ChatTopBar(
                currentInfo,
                target.peerName,
                onBack,
                showMenu,
                { showMenu = it },
                { showMenu = false; showBlock = true },
                selfRepoCard,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            val openError = error
            // An open error replaces the progress bar, but the list and composer below still
            // render.
            if (openError != null) {
                Text(
                    openError,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(16.dp).testTag("chat_error"),
                )
            } else if (!initialOpen) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // With reverseLayout the first item is drawn at the bottom. The reversed list
            // therefore puts the last element of messages at the bottom, and the older-messages
            // item, emitted last, sits at the top.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                reverseLayout = true,
            ) {
                // Queued messages have no id yet, so they are keyed by their client id.
                items(messages.asReversed(), key = { it.id.ifBlank { "q:" + it.clientId } }) { message ->
                    Bubble(
                        m = message,
                        mine = message.from == myUid,
                        showWarn = message.warn.isNotBlank(),
                        onPhoto = { viewPhoto = message },
                        onUnsend = {
                            scope.launch {
                                // On success the message is marked unsent with its text cleared
                                // locally, without waiting for the next refresh. Any other failure
                                // shows its text as the notice.
                                try {
                                    ChatApi.unsend(message.id)
                                    serverMessages = serverMessages.map { if (it.id == message.id) it.copy(unsent = true, text = "") else it }
                                } catch (t: Throwable) {
                                    if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                    notice = t.userText()
                                }
                            }
                        },
                        onReport = { reportFor = message },
                        onBlock = { showBlock = true },
                        onRetry = { ChatQueue.retry(message.clientId) },
                        onDiscard = { ChatQueue.remove(message.clientId) },
                    )
                }
                // Captured so the click uses the cursor that was shown at composition time.
                val before = nextBefore
                if (before != null) {
                    item(key = "chat_older") {
                        TextButton(
                            onClick = {
                                loadingOlder = true
                                scope.launch {
                                    try {
                                        val page = ChatApi.messages(threadId, before)
                                        serverMessages = ChatLogic.merge(serverMessages, page.messages)
                                        // A null before from the server removes the button.
                                        nextBefore = page.before
                                    } catch (t: Throwable) {
                                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                    } finally {
                                        loadingOlder = false
                                    }
                                }
                            },
                            enabled = !loadingOlder,
                            modifier = Modifier.fillMaxWidth().testTag("chat_older"),
                        ) {
                            Text(tr("Load earlier messages", "আগের মেসেজ দেখুন"))
                        }
                    }
                }
            }
            notice?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).testTag("chat_notice"),
                )
            }
            // A known thread that cannot send shows the banner. While info is null, the composer
            // still appears but stays busy.
            if (currentInfo != null && !currentInfo.canSend) {
                ClosedBanner(closedText)
            } else {
                Composer(
                    busy = !initialOpen || threadId.isBlank(),
                    banned = false,
                    onText = { text -> ChatQueue.enqueue(ctx, threadId, text = text) },
                    onPhoto = { bytes -> ChatQueue.enqueue(ctx, threadId, photo = bytes) },
                    onLocation = { location -> ChatQueue.enqueue(ctx, threadId, location = location) },
                    onError = { notice = it },
                )
            }
        }
    }

    // The second callback closes the dialog and marks the thread closed locally with the blocked
    // text, without waiting for the server.
    if (showBlock && currentInfo != null) {
        CallBlockDialog(
            currentInfo.peer.uid,
            currentInfo.peer.name,
            null,
            { showBlock = false },
            {
                showBlock = false
                info = currentInfo.copy(canSend = false)
                closedText = ChatClosed.blocked()
            },
        )
    }
    // The second callback closes the report dialog and shows a thank-you notice, which clears
    // after six seconds like any other.
    reportFor?.let { message ->
        ChatReportDialog(
            message.id,
            { reportFor = null },
            {
                reportFor = null
                notice = tr("Report sent. Thank you.", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964")
            },
        )
    }
    viewPhoto?.let { message ->
        PhotoViewer(
            message,
            { viewPhoto = null },
            {
                // Refreshes the thread, then swaps in the refreshed copy of the message, keeping
                // the old one if it is no longer in the list.
                scope.launch {
                    refresh(threadId)
                    viewPhoto = serverMessages.firstOrNull { it.id == message.id } ?: message
                }
            },
        )
    }
}

/**
 * Header row for the conversation. The title is shown until info supplies a non-blank peer name,
 * and call actions appear only once info is known. Menu visibility belongs to the caller through
 * showMenu and onShowMenu; choosing Block just runs onBlockRequest.
 */
@Composable
private fun ChatTopBar(
    info: ChatInfo?,
    title: String,
    onBack: () -> Unit,
    showMenu: Boolean,
    onShowMenu: (Boolean) -> Unit,
    onBlockRequest: () -> Unit,
    actions: (@Composable () -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
    Surface(color = cs.surface, shadowElevation = 2.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.testTag("chat_back")) {
                AppIcon(R.drawable.ic_back, tr("Back", "পেছনে"), Modifier.size(24.dp), cs.onSurface)
            }
            PeerAvatar(info?.peer?.name ?: title, info?.peer?.photoThumb ?: "", 36)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                Text(
                    info?.peer?.name?.takeIf { it.isNotBlank() } ?: title,
                    style = MaterialTheme.typography.titleSmall,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (info != null) {
                ChatHeaderCalls(info.ctx, info.refId, info.peer.uid, info.peer.name)
            }
            // Caller actions sit between the call icons and the menu button.
            actions?.invoke()
            Box {
                IconButton(onClick = { onShowMenu(true) }, modifier = Modifier.testTag("chat_more")) {
                    AppIcon(R.drawable.ic_more, tr("More", "আরও"), Modifier.size(24.dp), cs.onSurface)
                }
                DropdownMenu(expanded = showMenu, onDismissRequest = { onShowMenu(false) }) {
                    DropdownMenuItem(
                        text = { Text(tr("Block", "ব্লক করুন")) },
                        onClick = onBlockRequest,
                        modifier = Modifier.testTag("chat_menu_block"),
                    )
                }
            }
        }
    }
}

/**
 * Lock banner that takes the composer's place. A null text falls back to ChatClosed.ended(), under
 * the fixed ChatClosed.title().
 */
@Composable
fun ClosedBanner(text: String?) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("chat_closed_banner"),
        color = cs.surfaceContainerHigh,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_lock, null, Modifier.size(20.dp), cs.onSurfaceVariant)
            Spacer(Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    ChatClosed.title(),
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.testTag("chat_closed_title"),
                )
                Text(
                    text ?: ChatClosed.ended(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.testTag("chat_closed_text"),
                )
            }
        }
    }
}

/**
 * Circular avatar of size dp. While rememberAvatar gives no bitmap, it shows the first character
 * of the trimmed name, or "?" for a blank name; for example "  alice" shows "a".
 */
@Composable
fun PeerAvatar(name: String, photo: String, size: Int = 44) {
    val bitmap = rememberAvatar(photo)
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Text(
                name.trim().take(1).ifBlank { "?" },
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Runs block on each ON_RESUME except the first one this observer sees. A new lifecycle owner
 * rebuilds the observer and resets the skip.
 */
@Composable
fun OnResume(block: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // The first ON_RESUME follows the initial composition and is skipped.
        var firstStart = true
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (firstStart) {
                    firstStart = false
                    return@LifecycleEventObserver
                }
                block()
            }
        }
        // A newly added observer is brought up to the current state, so if the owner is already
        // resumed, the skipped ON_RESUME arrives right here.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

/**
 * Chooses the blocked banner text when the page reports blocked, and the ended text otherwise.
 */
private fun closedTextOf(page: ChatPage) = if (page.blocked) ChatClosed.blocked() else ChatClosed.ended()

/**
 * Turns a thread known only by id into ChatInfo and its first page. It first tries openThread, and
 * accepts the result only if it carries a ctx or a peer uid. A server error classified as
 * NOT_ALLOWED or BLOCKED is rethrown; any other failure, or an empty result, falls through to
 * searching the thread list.
 */
private suspend fun openByThread(threadId: String): Pair<ChatInfo, ChatPage> {
    val direct = try {
        Result.success(ChatApi.openThread(threadId))
    } catch (t: Throwable) {
        if (t is CancellationException && t !is TimeoutCancellationException) throw t
        Result.failure(t)
    }
    direct.getOrNull()?.let { o ->
        if (o.ctx.isNotBlank() || o.peer.uid.isNotBlank()) {
            // A blank thread id in the response falls back to the requested one.
            return ChatInfo(o.threadId.ifBlank { threadId }, o.ctx, o.refId, o.peer, o.canSend) to o.page
        }
    }
    val failure = direct.exceptionOrNull()
    if (failure is ServerError) {
        val kind = ChatErrors.classify(failure.code)
        if (kind == ChatFailure.NOT_ALLOWED || kind == ChatFailure.BLOCKED) throw failure
    }
    // Look the thread up in the thread list, at most five pages.
    var cursor: String? = null
    // Follows the cursor for up to five pages and stops early when there is no next cursor; for
    // example, a thread on the third page costs three threads calls. Errors from the list call are
    // not caught and fail the whole open.
    for (attempt in 0 until 5) {
        val (list, next) = ChatApi.threads(cursor)
        list.firstOrNull { it.threadId == threadId }?.let { thread ->
            val opened = try {
                // Reopening by context returns a fresh page and canSend. A blank peer uid is
                // passed as null.
                Result.success(ChatApi.open(thread.ctx, thread.refId, thread.peer.uid.takeIf(String::isNotBlank)))
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                Result.failure(t)
            }
            opened.getOrNull()?.let { open ->
                return ChatInfo(
                    open.threadId.ifBlank { threadId }, thread.ctx, thread.refId,
                    open.peer.takeIf { it.uid.isNotBlank() } ?: thread.peer, open.canSend,
                ) to open.page
            }
            // If reopening fails, the list entry's peer and canSend are used with a plain messages
            // fetch, whose errors propagate.
            return ChatInfo(threadId, thread.ctx, thread.refId, thread.peer, thread.canSend) to
                ChatApi.messages(threadId)
        }
        cursor = next ?: break
    }
    // When the thread is not found in the pages searched, a placeholder with blank ctx, refId and
    // peer is returned and assumed open. Errors from the messages fetch still reach the caller.
    return ChatInfo(threadId, "", "", ChatPeer("", ""), true) to ChatApi.messages(threadId)
}
