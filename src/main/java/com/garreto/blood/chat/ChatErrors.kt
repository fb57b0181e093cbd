/*
 * Sorts chat errors into ChatFailure categories, then turns each category into a user message, a
 * decision on whether the thread should close, and a retry choice. ServerError codes go through
 * classify, LoginRequired maps to OTHER, and any other throwable counts as a network failure.
 */
package com.garreto.blood.chat

import com.garreto.blood.core.tr
import com.garreto.blood.core.net.LoginRequired
import com.garreto.blood.core.net.ServerError

object ChatErrors {
    fun of(t: Throwable): ChatFailure {
        // The server code alone picks the category, and a null or unknown code becomes OTHER.
        if (t is ServerError) return classify(t.code)
        if (t is LoginRequired) return ChatFailure.OTHER
        return ChatFailure.NETWORK
    }

    fun classify(code: String?): ChatFailure = when (code) {
        "quota", "chat_rate", "too_many_requests", "rate_limited" -> ChatFailure.RATE_LIMIT
        "chat_not_allowed" -> ChatFailure.NOT_ALLOWED
        "call_blocked", "chat_blocked" -> ChatFailure.BLOCKED
        "chat_closed" -> ChatFailure.CLOSED
        "chat_unsend_window", "chat_unsend_late" -> ChatFailure.TOO_LATE
        else -> ChatFailure.OTHER
    }

    /**
     * Only these three return true, so rate limits, network loss and late unsend attempts leave
     * the thread open.
     */
    fun closesThread(f: ChatFailure): Boolean =
        f == ChatFailure.CLOSED || f == ChatFailure.NOT_ALLOWED || f == ChatFailure.BLOCKED

    fun message(f: ChatFailure, serverMessage: String? = null): String = when (f) {
        ChatFailure.CLOSED -> tr(
            "This conversation is closed. You can read it but not reply.",
            "এই কথোপকথন বন্ধ হয়ে গেছে। পড়া যাবে, উত্তর দেওয়া যাবে না।")
        ChatFailure.RATE_LIMIT -> tr(
            "You are sending too fast. Wait a minute and try again.",
            "খুব দ্রুত পাঠাচ্ছেন — এক মিনিট পরে আবার চেষ্টা করুন।")
        ChatFailure.NOT_ALLOWED -> tr(
            "You can't message this person in the app now.",
            "এখন অ্যাপে এঁকে মেসেজ করা যায় না।")
        ChatFailure.BLOCKED -> tr(
            "You have stopped contact with this person, so messages are off.",
            "আপনি এঁর সাথে যোগাযোগ বন্ধ রেখেছেন — মেসেজ যাবে না।")
        ChatFailure.NETWORK -> tr(
            "No internet. It will be sent when you're back online.",
            "ইন্টারনেট নেই। সংযোগ এলে পাঠানো হবে।")
        ChatFailure.TOO_LATE -> tr(
            "Messages can only be deleted within 10 minutes",
            "শুধু ১০ মিনিটের মধ্যে মোছা যায়")
        // A null or blank server message falls back to the generic retry text.
        ChatFailure.OTHER -> serverMessage?.takeIf { it.isNotBlank() }
            ?: tr("Couldn't send. Try again.", "পাঠানো যায়নি — আবার চেষ্টা করুন।")
    }

    /**
     * A ServerError is retried only when it has no code or a rate-limit code. For example, "quota"
     * retries but "chat_closed" does not. Errors that are neither ServerError nor LoginRequired
     * are always retried.
     */
    fun retryable(t: Throwable): Boolean = when (t) {
        is ServerError -> t.code.isNullOrBlank() || classify(t.code) == ChatFailure.RATE_LIMIT
        is LoginRequired -> false
        else -> true
    }
}
