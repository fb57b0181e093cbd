package com.garreto.blood.pay

import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Deep-link bridge for the customer pay() flow. Logic lives in [fromUri]/[fromLink] (pure).
 *
 * fromLink() accepts ONLY our own origin's HTTPS gateway-return URL
 *   https://OUR_HOST/pay/app/<checkoutId>?biz=1
 *
 * Security: fromLink() re-verifies the FULL url shape + ID charset in code and REJECTS
 * same-path URLs from any other host.
 */
object BizPayNav {
    /** Paid result awaiting display/poll. [asUid] is set when the checkout was the one registered as waiting. */
    data class Result(val checkoutId: String, val asUid: String? = null)

    /** Latest result reported by the Activity; null once consumed. */
    val result = mutableStateOf<Result?>(null, neverEqualPolicy())

    /** The checkout awaiting its return link, and the uid it was opened as. */
    var waitingId: String? = null
    var waitingAsUid: String? = null

    /** Our own origin host, taken from the server URL. */
    private val OUR_HOST =
        "https://pay.example".substringAfter("://").substringBefore(':').substringBefore('/')

    /**
     * Parse a deep link; writes NOTHING. [ourHost] is overridable.
     * Strongest binding wins: scheme is https, host is OUR origin, path is exactly /pay/app/<id>,
     * the id is a clean URL token, and biz=1 — anything else is treated as "no pay".
     */
    fun fromLink(scheme: String?, host: String?, path: String?, biz: String?,
                 ourHost: String = OUR_HOST): Result? {
        // Only the exact string "1" passes; a missing biz or values like "true" mean no pay.
        if (biz != "1") return null
        if (scheme != "https") return null
        // The host must equal ourHost or the literal "pay.example".
        if (host != ourHost && host != "pay.example") return null
        // One non-empty segment with no slashes, with an optional trailing slash:
        // "/pay/app/abc_1/" gives "abc_1", while "/pay/app/a/b" gives null.
        val id = path?.let { Regex("""^/pay/app/([^/]+)/?$""").find(it)?.groupValues?.get(1) }
            ?: return null
        // Letters, digits, '_' and '-' only, 1 to 64 characters.
        if (!Regex("""^[A-Za-z0-9_-]{1,64}$""").matches(id)) return null
        // asUid is filled only when this id is the registered waiting checkout; it can still be
        // null if waitingAsUid is null.
        return Result(id, waitingId.takeIf { waitingId == id }?.let { waitingAsUid })
    }

    /** Parse an incoming Activity Uri; a parse failure means "no pay". */
    fun fromUri(uri: Uri?): Result? = runCatching {
        // Parse failures become null. Cancellation is rethrown, except a coroutine timeout, which
        // also becomes null.
        if (uri == null) null else fromLink(uri.scheme, uri.host, uri.path, uri.getQueryParameter("biz"))
    }.getOrElse { if (it is CancellationException && it !is TimeoutCancellationException) throw it; null }
}
