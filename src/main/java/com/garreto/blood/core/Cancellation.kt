package com.garreto.blood.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** runCatching that does NOT swallow *real* coroutine cancellation. */
// Deliberately shadows kotlin.runCatching. A TimeoutCancellationException is not
// rethrown and is returned as a regular failure; any other cancellation is rethrown.
inline fun <R> runCatching(block: () -> R): Result<R> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // A timeout becomes an ordinary failure the caller can report; other cancellations
        // propagate so the coroutine still stops.
        if (e is CancellationException &&
            e !is TimeoutCancellationException
        ) {
            throw e
        }
        Result.failure(e)
    }

/**
 * Receiver variant with the same cancellation rule as above.
 */
inline fun <T, R> T.runCatching(block: T.() -> R): Result<R> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        if (e is CancellationException &&
            e !is TimeoutCancellationException
        ) {
            throw e
        }
        Result.failure(e)
    }

/**
 * User-facing error text, produced by [ErrorFilter].
 */
fun Throwable.userText(fallback: String? = null): String =
    ErrorFilter.text(this, fallback)

/** The same text, called as userText(e). */
@JvmName("userTextOf")
fun userText(t: Throwable, fallback: String? = null): String = t.userText(fallback)
