package com.garreto.blood.chat

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Base64
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import kotlin.text.Charsets

/**
 * The outbox.  A message is written here before it is sent, so it survives
 * the process dying on a patchy network.
 *
 *   1. When you send, the message is saved to disk FIRST and only then
 *      do we try to send it.
 *   2. While we try, it sits in the queue as "pending".
 *   3. Only once the server has accepted it do we remove it.
 *
 * The whole queue is rewritten as one JSON file on every change.
 *
 * RETRY POLICY: a retryable failure bumps the attempt count and ends this
 * drain; below the attempt limit a delayed kick is scheduled with ChatRetry's
 * backoff.  A network coming back fires `ConnectivityManager`'s available
 * callback, which also kicks the queue.
 */
object ChatQueue {

    private const val DIR = "chat_queue"
    private const val FILE = "queue.json"
    private const val MAX_ATTEMPTS = 8

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and later drains.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Mutex()
    private val _items = MutableStateFlow<List<QueuedChat>>(emptyList())
    val items: StateFlow<List<QueuedChat>> = _items

    private var dir: File? = null
    private var running: Job? = null
    @Volatile private var again = false

    /** Safe to call more than once. */
    fun init(context: Context) {
        // Unsynchronised fast path; the check is repeated under the lock before anything is
        // created.
        if (dir != null) return
        synchronized(this) {
            if (dir != null) return
            val app = context.applicationContext
            val d = File(app.filesDir, DIR).apply { mkdirs() }
            dir = d
            _items.value = readFile(d)
        }
        // Runs outside the lock; netRegistered keeps the callback from being registered twice.
        registerNetwork(context.applicationContext)
        kick()
    }

    /**
     * Queue a message.  Saves the photo and the record FIRST, then kicks the
     * drain.  Returns the queued item so the caller can show it instantly.
     *
     * Null when nobody is signed in or the photo could not be written.
     */
    fun enqueue(
        context: Context,
        threadId: String,
        text: String = "",
        photo: ByteArray? = null,
        location: ChatLocation? = null,
    ): QueuedChat? {
        init(context)
        val uid = AuthRepository.currentUid ?: return null
        val clientId = ChatLogic.newClientId()

        val photoFile = photo?.let {
            val name = "$clientId.jpg"
            // getOrElse is inline, so this return leaves enqueue with null and no record is saved.
            catching { photoFile(name)?.writeBytes(it) }.getOrElse { return null }
            name
        }

        // Text is trimmed and capped at 1000 characters. An empty photoFile means the message has
        // no photo.
        val item = QueuedChat(
            clientId = clientId,
            uid = uid,
            threadId = threadId,
            text = text.trim().take(1000),
            photoFile = photoFile.orEmpty(),
            location = location,
        )

        // Memory and disk are updated together under the lock.
        synchronized(this) {
            _items.value = _items.value + item
            // The record is on disk before kick(), so a crash mid-send still leaves it queued.
            save()
        }
        kick()
        return item
    }

    /** Retry something that gave up.  Resets the counter. */
    fun retry(clientId: String) {
        synchronized(this) {
            _items.value = _items.value.map {
                if (it.clientId == clientId) it.copy(attempts = 0, failedReason = null) else it
            }
            save()
        }
        kick()
    }

    /** Remove a message and its photo from the queue. */
    fun remove(clientId: String) {
        synchronized(this) {
            // Matches are collected before filtering so their photo files can be deleted
            // afterwards.
            val gone = _items.value.filter { it.clientId == clientId }
            _items.value = _items.value.filter { it.clientId != clientId }
            gone.forEach { item ->
                if (item.photoFile.isNotBlank()) photoFile(item.photoFile)?.delete()
            }
            save()
        }
    }

    /** Wipe the queue and its files. */
    fun clearAll(context: Context) {
        synchronized(this) {
            _items.value = emptyList()
            // Falls back to the same path when init has not run yet.
            val d = dir ?: File(context.applicationContext.filesDir, DIR)
            catching { d.deleteRecursively() }
            // The folder is recreated so later photo writes and save() have somewhere to go.
            catching { d.mkdirs() }
        }
    }

    /** What is queued for this uid. */
    fun forUid(uid: String?): List<QueuedChat> =
        _items.value.filter { it.uid == uid }

    // ---- drain -----------------------------------------------------------

    /** Start a drain if one is not already running. */
    fun kick() {
        if (dir == null) return
        synchronized(this) {
            val r = running
            if (r != null && r.isActive) {
                // A kick that arrives while a pass is running only sets this flag. The running job
                // then loops once more, so an item queued during a pass is not left waiting.
                again = true   // re-check the queue once the current pass ends
                return
            }
            running = scope.launch {
                do {
                    // Cleared before each pass, so only kicks that arrive during this pass cause
                    // another loop.
                    again = false
                    drain()
                } while (synchronized(this@ChatQueue) { again.also { if (!it) running = null } })
            }
        }
    }

    /** Send everything pending, one at a time, in the order it was queued. */
    private suspend fun drain(): Unit = lock.withLock {
        while (true) {
            // A queued item only belongs to the account that queued it.
            val uid = AuthRepository.currentUid ?: return
            // Items are taken oldest first. Failed items and other accounts' items are skipped, so
            // they never block later messages.
            val item = _items.value.firstOrNull { it.uid == uid && it.failedReason == null }
                ?: return

            // Null when the record carries none (a text message): there
            // is nothing to attach and nothing worth failing over.
            val photo = encodePhoto(item)

            // A media placeholder whose file has gone cannot be retried as
            // text, so leaving it queued would wedge the whole drain forever.
            // Mark it failed and move on so real messages behind it still send.
            if (item.photoFile.isNotBlank() && photo == null) {
                fail(
                    item,
                    ChatFailure.OTHER,
                    tr(
                        "The photo is missing",
                        "\u099b\u09ac\u09bf\u099f\u09be \u0986\u09b0 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7 \u09a8\u09be",
                    ),
                )
                // The failed item now has a failedReason, so the next lookup skips it.
                continue
            }

            val result = catching {
                ChatApi.send(
                    threadId = item.threadId,
                    clientId = item.clientId,
                    text = item.text.ifBlank { null },
                    photo = photo,
                    location = item.location,
                )
            }

            result.fold(
                onSuccess = {
                    remove(item.clientId)
                    ChatEvents.emit(ChatEvents.Event.Sent(item.threadId, it.copy(clientId = item.clientId)))
                },
                onFailure = { e ->
                    if (!ChatErrors.retryable(e)) {
                        val failure = ChatErrors.of(e)
                        // The second message call supplies the fallback text used when the
                        // exception gives no user text.
                        fail(item, failure, ChatErrors.message(failure, e.userText(ChatErrors.message(failure))))
                        // Keep draining — one bad message must not block the rest.
                        return@fold
                    }
                    val attempts = item.attempts + 1
                    synchronized(this@ChatQueue) {
                        // The count is persisted so it keeps growing across passes and process
                        // restarts.
                        _items.value = _items.value.map {
                            if (it.clientId == item.clientId) it.copy(attempts = attempts) else it
                        }
                        save()
                    }
                    val failure = ChatErrors.of(e)
                    if (failure == ChatFailure.RATE_LIMIT) {
                        ChatEvents.emit(ChatEvents.Event.Delayed(item.threadId, ChatErrors.message(failure)))
                    }
                    // End this pass; below the limit a delayed kick retries,
                    // and connectivity returning also kicks us.
                    if (attempts < MAX_ATTEMPTS) {
                        val backoff = ChatRetry.delayMs(attempts, ChatErrors.of(e) == ChatFailure.RATE_LIMIT)
                        // This goes on the supervisor scope rather than the current pass. The
                        // delayed kick() then starts a new job after this one ends. At attempts ==
                        // MAX_ATTEMPTS nothing is scheduled, and the item waits for retry() or a
                        // network callback.
                        scope.launch { delay(backoff); kick() }
                    }
                    return
                },
            )
        }
    }

    private fun fail(item: QueuedChat, failure: ChatFailure, reason: String) {
        synchronized(this) {
            // Kept on disk on purpose: the user can still retry it next time.
            _items.value = _items.value.map {
                if (it.clientId == item.clientId) it.copy(failedReason = reason) else it
            }
            save()
        }
        ChatEvents.emit(ChatEvents.Event.Failed(item.threadId, item.clientId, failure, reason))
    }

    private fun encodePhoto(item: QueuedChat): String? {
        if (item.photoFile.isBlank()) return null
        // Read fresh from disk rather than holding the JPEG in memory for the
        // whole life of a queued message.
        val bytes = catching { photoFile(item.photoFile)?.readBytes() }.getOrNull() ?: return null
        // NO_WRAP keeps the Base64 on one line, with no embedded newlines in the request.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** Like runCatching, but lets coroutine cancellation through; timeouts are still caught. */
    private inline fun <T> catching(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: Throwable) {
            // TimeoutCancellationException extends CancellationException, so it must be excluded
            // explicitly to be caught as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }

    // ---- persistence -----------------------------------------------------

    fun photoFile(name: String): File? = dir?.let { File(it, name) }

    /** Kick the queue whenever a network with internet access becomes available. */
    private fun registerNetwork(context: Context) {
        if (netRegistered) return
        netRegistered = true
        catching {
            val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
            cm.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // Items waiting on a backoff get their attempts reset so
                        // they drain now; the kick() below starts that drain.
                        synchronized(this@ChatQueue) {
                            // This also covers items that reached MAX_ATTEMPTS without a
                            // failedReason. A returning network gives them a fresh set of
                            // attempts. Items marked failed stay failed until retry().
                            val stuck = _items.value.any { it.failedReason == null && it.attempts > 0 }
                            if (stuck) {
                                _items.value = _items.value.map {
                                    if (it.failedReason == null) it.copy(attempts = 0) else it
                                }
                                save()
                            }
                        }
                        kick()
                    }
                },
            )
        }
    }

    @Volatile private var netRegistered = false

    /**
     * Write the whole queue: to a temp file, then rename over the real one,
     * so an interrupted write leaves the old file in place.
     */
    private fun save() {
        val d = dir ?: return
        catching {
            val tmp = File(d, "$FILE.tmp")
            val arr = JSONArray()
            _items.value.forEach { arr.put(it.toJson()) }
            tmp.writeText(arr.toString(), Charsets.UTF_8)
            val real = File(d, FILE)
            tmp.renameTo(real)
        }
    }

    private fun readFile(d: File): List<QueuedChat> {
        val f = File(d, FILE)
        if (!f.exists()) return emptyList()
        // An unreadable or corrupt file yields an empty queue instead of a crash. One bad entry
        // drops the whole list.
        return catching {
            val arr = JSONArray(f.readText(Charsets.UTF_8))
            List(arr.length()) { QueuedChat.fromJson(arr.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }
}
