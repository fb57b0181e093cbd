package com.garreto.blood

import io.sentry.Breadcrumb
import io.sentry.SentryEvent

/**
 * Client-side scrubbing for Sentry events and breadcrumbs.
 *
 * Drops user and request data and redacts phone numbers, email addresses,
 * JWTs, bearer tokens and key/value secrets from free text.
 */
object SentryScrub {
    fun crumb(b: Breadcrumb): Breadcrumb {
        b.message = text(b.message)
        // Snapshot the keys so values are written back while iterating a copy, not the live map.
        val keys = b.data.keys.toList()
        for (k in keys) {
            val v = b.data[k]
            // Only String values are scrubbed; other values are kept unchanged. text returns null
            // only for null input, so the fallback just satisfies the non-null parameter.
            if (v is String) b.setData(k, text(v) ?: "")
        }
        return b
    }

    fun event(e: SentryEvent): SentryEvent {
        // User and request data are dropped whole rather than scrubbed.
        e.user = null
        e.request = null
        e.message?.let { it.formatted = text(it.formatted); it.message = text(it.message) }
        e.exceptions?.forEach {
            // Exception messages go through the type allowlist in exceptionText, not plain
            // scrubbing.
            it.value = exceptionText(it.module, it.type, it.value)
        }
        e.breadcrumbs?.forEach { crumb(it) }
        return e
    }

    // ── patterns ────────

    private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
    // BD numbers (0…/880… incl. Bengali digits ০-৯ / +880…) + generic intl.
    private val PHONE =
        Regex("(?<![0-9০-৯])(?:\\+?[৮8][৮8])?[০0][১1][3-9৩-৯][০-৯0-9]{8}(?![0-9০-৯])" +
            "|\\+[০-৯0-9][০-৯0-9 -]{9,16}[০-৯0-9]")
    private val JWT = Regex("eyJ[A-Za-z0-9_-]{5,}\\.[A-Za-z0-9_-]{5,}\\.[A-Za-z0-9_-]{5,}")
    private val BEARER = Regex("(?i)(bearer\\s+)[A-Za-z0-9._~+/=-]+")
    private val KEYVAL =
        Regex("(?i)((?:token|secret|password|passwd|code|key|session|cookie|authorization|" +
            "phone|email)[\"']?\\s*[:=]\\s*[\"']?)[^\\s\"'&,;}]+")

    fun text(s: String?): String? {
        // Null and empty input are returned unchanged.
        if (s.isNullOrEmpty()) return s
        // JWTs are replaced first so the later patterns cannot rewrite digit runs or pieces inside
        // them.
        return s
            .replace(JWT, "[token]")
            .replace(BEARER, "$1[token]")
            .replace(KEYVAL, "$1[filtered]")
            .replace(EMAIL, "[email]")
            .replace(PHONE, "[phone]")
    }

    // Exception types whose (scrubbed) message is kept. Any other exception
    // retains its type but has its message removed instead of shipping free text.
    private val SAFE_TYPES = setOf(
        "java.net.SocketTimeoutException",
        "java.net.UnknownHostException",
        "java.net.ConnectException",
        "java.net.SocketException",
        "javax.net.ssl.SSLException",
        "java.io.InterruptedIOException",
        "java.util.concurrent.CancellationException",
        "kotlinx.coroutines.JobCancellationException",
        "kotlinx.coroutines.TimeoutCancellationException",
    )

    fun exceptionText(module: String?, type: String?, value: String?): String? {
        // Module "java.net" with type "ConnectException" gives "java.net.ConnectException". With
        // no module, the type must already be fully qualified to match SAFE_TYPES.
        val fqn = if (!module.isNullOrEmpty() && type != null) "$module.$type" else type
        return when {
            fqn != null && SAFE_TYPES.contains(fqn) -> text(value)
            // A non-allowlisted type with a message loses the whole message. A null or empty value
            // is returned as it is.
            !value.isNullOrEmpty() -> "[removed]"
            else -> value
        }
    }
}
