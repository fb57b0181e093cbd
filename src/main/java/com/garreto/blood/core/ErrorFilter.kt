package com.garreto.blood.core

import com.garreto.blood.core.net.LoginRequired
import com.garreto.blood.core.net.ServerError
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthException
import io.sentry.Hint
import io.sentry.Sentry
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Turns a [Throwable] into the short line shown to the user, and decides which
 * errors are reported to Sentry and which are routine.
 *
 * Reporting itself lives behind [reporter] so tests can record reports instead
 * of sending them.
 */
object ErrorFilter {
    /**
     * The single place an event reaches Sentry. Replaceable so a test can swap in
     * a recorder.
     */
    @Volatile var reporter: (Throwable) -> Unit = { e ->
        if (Sentry.isEnabled()) Sentry.getCurrentScopes().captureException(e, Hint())
    }

    /** Injectable for tests. */
    @Volatile var clock: () -> Long = { System.currentTimeMillis() }

    /** Held weakly so the seen-set does not keep reported errors alive. */
    private val seen: MutableSet<Throwable> = Collections.newSetFromMap(WeakHashMap())

    /** Per-place time of the last report. */
    private val lastAt = HashMap<String, Long>()

    /** A place is reported once, then again only after this much time has passed. */
    const val SAME_PLACE_MS = 10 * 60 * 1000L

    /** Text for the error block; [override] replaces the generic line when it is not blank. */
    fun text(e: Throwable, override: String? = null): String {
        val msg = expected(e)
        if (msg != null) {
            // An expected error keeps its message, but a UserError that asks to be
            // reported is still sent.
            if (e is UserError && e.report) report(e)
            // Blank message: a non-blank override wins, else the generic line.
            return msg.ifBlank { override?.ifBlank { null } ?: generic() }
        }
        report(e)
        return override?.ifBlank { null } ?: generic()
    }

    /**
     * The message for an error the app expects, or `null` for everything
     * else — which then goes to Sentry and gets the generic line. An empty
     * message means "expected, show the fallback line".
     */
    fun expected(e: Throwable): String? = when {
        // A null message becomes "", which shows the fallback line.
        e is ServerError || e is LoginRequired || e is UserFacing -> e.message ?: ""
        // Must stay above the CancellationException branch, since a timeout is a cancellation too
        // and would otherwise show nothing.
        e is TimeoutCancellationException -> slow()
        // A cancelled coroutine is not an error to report.
        e is CancellationException -> ""
        // "No internet" and "server down" look the same to the user, so both get the same line.
        e is FirebaseNetworkException || isNetwork(e) -> noServer()
        // An expired or rejected session asks the user to log in again.
        e is FirebaseAuthException -> loginAgain()
        isPhoneState(e) -> ""
        else -> null
    }

    // --- the phone's failures — nothing we can fix from code, nothing to log ---

    /** Failures of the connection rather than of the app. */
    fun isNetwork(e: Throwable): Boolean =
        e is java.net.SocketException ||
        e is java.net.UnknownHostException ||
        e is java.io.InterruptedIOException || // SocketTimeoutException is a subclass
        e is javax.net.ssl.SSLException ||
        e is java.net.ProtocolException ||
        e is java.io.EOFException

    /** Failures that come from the phone's state (permissions, missing apps, unreadable files). */
    fun isPhoneState(e: Throwable): Boolean =
        e is SecurityException ||
        e is android.content.ActivityNotFoundException ||
        e is java.io.FileNotFoundException ||
            e.javaClass.name == "android.graphics.ImageDecoder\$DecodeException"

    fun generic() = tr(
        "Something went wrong. Try again.",
        "কিছু একটা সমস্যা হয়েছে। আবার চেষ্টা করুন।",
    )

    fun slow() = tr(
        "The internet is slow. Try again.",
        "ইন্টারনেট ধীর। আবার চেষ্টা করুন।",
    )

    fun noServer() = tr(
        "Couldn't reach the server. Check your internet.",
        "সার্ভারে পৌঁছানো যায়নি। ইন্টারনেট দেখে আবার চেষ্টা করুন।",
    )

    /** An expired session is its own state: the user has to log in again. */
    fun loginAgain() = tr(
        "Please log in again",
        "আবার লগইন করুন",
    )

    /**
     * Sends an error to [reporter] at most once per error object, and at most
     * once per place within [SAME_PLACE_MS].
     *
     * A fault is identified by where the app threw it: its own top frame of the trace.
     */
    fun report(e: Throwable) {
        // Clock and stack trace are read before taking the lock to keep the locked part short.
        val now = clock()
        val place = placeOf(e)
        synchronized(this) {
            // The object is marked seen even when the place check below drops it, so that object
            // is never sent later.
            if (!seen.add(e)) return
            val last = lastAt[place]
            // A place stays quiet while less than SAME_PLACE_MS has passed since its last report:
            // with last = 0, a report at 599_999 is dropped and one at 600_000 is sent. A negative
            // gap from a clock that went backwards also sends.
            if (last != null && now - last in 0 until SAME_PLACE_MS) return
            lastAt[place] = now
        }
        // Called outside the lock so a slow reporter does not block other threads reporting.
        try {
            reporter(e)
        } catch (_: Throwable) {
            // A broken Sentry client must not turn into a crash — swallowed on purpose.
        }
    }

    /** Where the app threw this: its own topmost frame, else the top frame. */
    fun placeOf(e: Throwable): String {
        val frames = e.stackTrace
        val mine = frames.firstOrNull { it.className.startsWith("com.garreto.blood.") }
            ?: frames.firstOrNull()
        return e.javaClass.name + "@" + (mine?.let { "${it.className}.${it.methodName}:${it.lineNumber}" } ?: "")
    }

    /**
     * Clears both under the same lock report uses.
     */
    internal fun resetForTest() {
        synchronized(this) {
            seen.clear()
            lastAt.clear()
        }
    }
}
