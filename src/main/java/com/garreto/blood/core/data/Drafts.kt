package com.garreto.blood.core.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.security.LocalSeal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Shared crash-safe form drafts. One store holds every form's draft.
 *
 * Storage: SharedPreferences rows sealed through [LocalSeal]. Keys are
 * namespaced per owner ("<owner>|<form>|<ctx>"), so a draft is only read back
 * under the owner that wrote it.
 *
 * Retention: UI-backed forms keep 24 h; the Ambulance Form keeps 1 h only.
 * Past-window rows are deleted when read and by [sweep].
 *
 * Payload envelope (sealed at rest): {"t":<epochMillis>,"d":<form JSON>}.
 */
object Drafts {

    /** Stable form keys. */
    const val RX = "rx"
    const val LAB_BILL = "lab_bill"
    const val SALE = "sale"
    const val AMBULANCE = "amb"

    const val FILE = "form_drafts"
    const val HOUR = 3_600_000L
    /**
     * This is 86_400_000 ms.
     */
    const val DAY = 24 * HOUR

    /** 24 h for every UI-backed form except Ambulance (1 h). */
    fun keepMs(form: String): Long = if (form == AMBULANCE) HOUR else DAY

    /** Debounce behind [saveLater] — coalesces keystroke bursts. */
    const val SAVE_DELAY_MS: Long = 400L

    @Volatile
    private var app: Context? = null

    /**
     * Desk-session resolver — a non-null value makes drafts follow that
     * owner instead of the signed-in member (see [owner]). Resolves to null
     * by default.
     */
    @Volatile
    var deskOwner: () -> String? = { null }

    /** Signed-in uid — null drops every draft op (no scope, no key). */
    @Volatile
    var signedIn: () -> String? = { AuthRepository.currentUid }

    // Seal/open strategy — replaceable; LocalSeal by default.
    @Volatile
    var seal: (String) -> String = { LocalSeal.seal(it, false) }

    @Volatile
    var open: (String) -> String? = { LocalSeal.open(it) }

    /** Injectable clock — retention edge tests move time without sleeping. */
    @Volatile
    var clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Current draft owner: the desk resolver's value when it returns one (an
     * empty value means no owner at all), otherwise the signed-in uid.
     */
    fun owner(): String? {
        // Only the signed-in resolver is wrapped, so a throwing uid lookup counts as no owner.
        val desk = deskOwner() ?: return catching { signedIn() }.getOrNull()
        // An empty desk value does not fall back to the uid.
        return desk.ifEmpty { null }
    }

    private fun key(owner: String, form: String, ctx: String) =
        "$owner|$form|$ctx"

    // Per-row key epochs: [clear] only bumps ITS row, so only tickets taken
    // for that row go stale. [generation] invalidates every in-flight ticket.
    private val epochs = HashMap<String, Long>()
    /**
     * The generation is read and written only under the Drafts lock.
     */
    private var generation = 0L

    private fun prefs(): SharedPreferences? = app?.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Store reference: keeps the application context. */
    fun init(context: Context) {
        // Holding the application context avoids keeping an Activity alive.
        app = context.applicationContext
    }

    /**
     * Read a draft for [owner]. Unparseable / envelope-less /
     * past-window records are treated as absent AND deleted, so a corrupt or
     * stale row can never resurrect later.
     */
    fun read(
        form: String,
        ctx: String,
        owner: String? = owner()
    ): JSONObject? {
        if (owner == null) return null
        val p = prefs() ?: return null
        val k = key(owner, form, ctx)
        // A non-string value under the key makes getString throw, which is treated as absent.
        val raw = catching { p.getString(k, null) }.getOrNull() ?: return null
        val rec = catching {
            open(raw)?.let { JSONObject(it) }
        }.getOrNull()
        // A missing row, a missing "t" or a stamp ahead of the clock all fail the window check.
        // Example: at the Ambulance window of 3_600_000 ms, an age of exactly 3_600_000 is already
        // expired, and a negative age is rejected too.
        val age = clock() - (rec?.optLong("t") ?: 0L)
        return if (rec != null && age in 0 until keepMs(form)) {
            rec.optJSONObject("d")
        } else {
            // The delete does not bump the row's epoch, so tickets taken earlier can still write a
            // fresh draft here.
            catching { p.edit().remove(k).apply() }
            null
        }
    }

    /** Off-main read; the owner is resolved before switching threads. */
    suspend fun readOff(form: String, ctx: String): JSONObject? {
        // The owner is resolved on the caller's thread, so the IO read uses the same owner the
        // caller saw.
        val owner = owner()
        return withContext(Dispatchers.IO) { read(form, ctx, owner) }
    }

    /** Result of [rememberRead]: [data] is the stored draft, or null when none. */
    class Loaded(val data: JSONObject?)

    /**
     * Form-boot read: null until checked, then the stored draft (or null),
     * read off-main. When no draft is stored for the key, `Loaded(null)` is
     * returned from the first frame.
     */
    @Composable
    fun rememberRead(form: String, ctx: String): Loaded? {
        // Without a stored draft there is nothing to wait for.
        val hasDraft = remember(form, ctx) { has(form, ctx) }
        /**
         * With no row, the first frame already shows Loaded(null) and the producer does no read.
         */
        val loaded = if (hasDraft) null else Loaded(null)
        val state = produceState(loaded, form, ctx) {
            // The producer restarts when form or ctx changes.
            if (value != null) return@produceState
            value = Loaded(readOff(form, ctx))
        }
        return state.value
    }

    /**
     * Store the payload (stamping now) under [owner], or clear the
     * row when [data] is null/empty (keeps "draft" == "has payload" as the
     * invariant). Seal failure degrades to dropping the write — a draft must
     * never string-store plaintext. Errors are swallowed: a draft write can
     * cost a draft, never the app.
     */
    fun save(form: String, ctx: String, data: JSONObject?, owner: String? = owner()) {
        if (owner == null) return
        val p = prefs() ?: return
        // An empty object clears the row, the same as null.
        if (data == null || data.length() == 0) {
            catching { p.edit().remove(key(owner, form, ctx)).apply() }
            return
        }
        // When sealing fails, nothing is written and the previous sealed row stays in place.
        val blob = catching { seal(JSONObject().put("t", clock()).put("d", data).toString()) }.getOrNull() ?: return
        catching { p.edit().putString(key(owner, form, ctx), blob).apply() }
    }

    /** Off-main save through a [Ticket] taken at call time. */
    suspend fun saveOff(form: String, ctx: String, data: JSONObject?) {
        // The ticket is taken before the thread switch, so a clear issued meanwhile drops this
        // save.
        val ticket = ticket(form, ctx)
        withContext(Dispatchers.IO) { ticket.save(data) }
    }

    /**
     * Debounced off-main save — the quiet period coalesces keystroke
     * bursts to one seal. The [Ticket] is captured at call time: a [clear]
     * of the row or a generation bump during the pause makes the write drop
     * whole.
     */
    suspend fun saveLater(form: String, ctx: String, data: JSONObject?, delayMs: Long = SAVE_DELAY_MS) {
        // The ticket is taken before the pause; a clear during the delay must still drop the save.
        val ticket = ticket(form, ctx)
        delay(delayMs)
        withContext(Dispatchers.IO) { ticket.save(data) }
    }

    /**
     * Samples the owner, the row's epoch and the generation. A null owner
     * gives a ticket whose saves drop whole — no key exists to guard.
     */
    fun ticket(form: String, ctx: String): Ticket {
        val owner = owner()
        return synchronized(this) {
            // The epoch and the generation are sampled under the lock. A row never cleared samples
            // epoch 0.
            Ticket(form, ctx, owner, owner?.let { epochs[key(it, form, ctx)] } ?: 0L, generation)
        }
    }

    /** Wipe ONE draft, synchronously. */
    fun clear(form: String, ctx: String, owner: String? = owner()) {
        if (owner == null) return
        // The epoch bump and the removal share one lock with [Ticket.save],
        // so an in-flight ticket for this row can't write the draft back.
        synchronized(this) {
            val k = key(owner, form, ctx)
            // The first clear moves the epoch from 0 to 1, which makes every ticket sampled at 0
            // stale.
            epochs[k] = (epochs[k] ?: 0L) + 1
            catching { prefs()?.edit()?.remove(k)?.apply() }
        }
    }

    /** Wipe every draft scoped to [prefix] and invalidate every in-flight
     *  ticket. A prefix ending in ':' is matched as is; any other prefix is
     *  matched up to the '|' owner separator. */
    fun clearOwner(prefix: String) {
        // The generation is bumped before the removal. Older tickets fail their check and cannot
        // write back rows this pass removes.
        synchronized(this) { generation++ }
        val p = prefs() ?: return
        catching {
            val editor = p.edit()
            // A prefix ending in ':' clears every owner starting with it, for example "desk:".
            // Otherwise "abc" clears "abc|…" but not "abcd|…".
            val scope = if (prefix.endsWith(":")) prefix else "$prefix|"
            p.all.keys.filter { it.startsWith(scope) }
                .forEach { editor.remove(it) }
            editor.apply()
        }
    }

    /** Invalidates every in-flight ticket without touching stored drafts. */
    fun dropPending() {
        synchronized(this) { generation++ }
    }

    /** Does a stored draft EXIST for this key under the current owner?
     *  Does not validate or expire it: [read] does that. */
    fun has(form: String, ctx: String): Boolean {
        val owner = owner() ?: return false
        return catching { prefs()?.contains(key(owner, form, ctx)) == true }.getOrDefault(false)
    }

    // Deletes malformed, unreadable and expired rows, and rows whose owner is
    // neither a desk scope nor the signed-in uid (when the uid can't be
    // resolved, every owner's rows are kept while still in their window).
    fun sweep(): Unit = synchronized(this) {
        val p = prefs() ?: return
        val uid = catching { signedIn() }
        val now = clock()
        val dead = mutableListOf<String>()
        p.all.keys.forEach { k ->
            val parts = k.split('|', limit = 3)
            val form = parts.getOrNull(1)
            val live = form != null && parts.size == 3 &&
                    (parts[0].startsWith("desk:") || uid.isFailure || parts[0] == uid.getOrNull()) &&
                    catching { p.getString(k, null)?.let { open(it) }?.let(::JSONObject) }.getOrNull()
                        .let { rec -> rec != null && now - rec.optLong("t") in 0 until keepMs(form) }
            if (!live) dead += k
        }
        if (dead.isNotEmpty()) {
            // The batch removal takes the lock so it cannot interleave with a ticket's
            // check-and-write.
            synchronized(this) {
                val editor = p.edit()
                dead.forEach(editor::remove)
                editor.apply()
            }
        }
    }

    /**
     * A save captured at [Drafts.ticket] time. It writes only while the
     * row's epoch and the generation still match the sampled ones; the check
     * and the write run under the Drafts lock.
     */
    class Ticket internal constructor(
        private val form: String,
        private val ctx: String,
        private val owner: String?,
        private val epoch: Long,
        private val gen: Long
    ) {
        fun save(data: JSONObject?) {
            val owner = owner ?: return
            synchronized(Drafts) {
                // Both the check and the write run under the Drafts lock, the same lock [clear]
                // takes. A ticket is therefore either written before a clear or dropped after it,
                // never in between. The lock is reentrant, so the nested save is fine.
                if ((epochs[key(owner, form, ctx)] ?: 0L) == epoch && gen == generation) {
                    Drafts.save(form, ctx, data, owner)
                }
            }
        }
    }
}

/**
 * Shows the draft-back note in bodySmall style and onSurfaceVariant colour, tagged
 * "draft_back" so tests can find it.
 */
@Composable
fun DraftBackNote() {
    Text(
        DraftText.INSTANCE.back(),
        Modifier.testTag("draft_back"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** Like runCatching, but coroutine cancellation (other than timeouts) still propagates. */
private inline fun <T> catching(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException, so it is excluded here
        // explicitly. A timeout becomes a failure instead of ending the caller.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
