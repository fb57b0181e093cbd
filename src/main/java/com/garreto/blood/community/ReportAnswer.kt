/*
 * Sends a moderation report for one answer under a root item. On success it sets the info message.
 * On failure it puts the exception's user text into the error message instead of throwing.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun reportAnswer(
    kind: String, rootId: String, answerId: String,
    infoMsg: MutableState<String?>, errorMsg: MutableState<String?>
) {
    try {
        Moderation.report(kind, rootId, answerId)
        infoMsg.value = tr(
            "Reported. An admin will review it.",
            "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964"
        )
    } catch (e: Throwable) {
        // A normal coroutine cancellation is rethrown so the caller's cancellation still works. A
        // timeout, which is a subclass of it, is treated as an ordinary failure and shown as an
        // error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = e.userText()
    }
}
