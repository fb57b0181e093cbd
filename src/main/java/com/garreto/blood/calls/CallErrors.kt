package com.garreto.blood.calls

import com.garreto.blood.core.net.LoginRequired
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr

/**
 * Maps server error codes for calls to a [CallFailure] and its message.
 */
object CallErrors {

    /** Map a server error code to a state to show. An unknown code is OTHER;
     *  a missing or empty code is OTHER, or NETWORK when [emptyAsOther] is false. */
    fun classify(code: String?, emptyAsOther: Boolean = true): CallFailure = when (code) {
        "feature_off", "calls_unavailable", "calls_disabled" -> CallFailure.UNAVAILABLE
        "call_off" -> CallFailure.OFF
        "call_busy" -> CallFailure.BUSY
        "call_blocked" -> CallFailure.BLOCKED
        "call_not_allowed" -> CallFailure.NOT_ALLOWED
        "call_rate", "rate_limited", "quota", "too_many_requests" -> CallFailure.RATE_LIMIT
        "call_gone" -> CallFailure.GONE
        // A missing and an empty code are treated alike. The default keeps both OTHER, so `of`
        // reports a ServerError without a code as OTHER, never NETWORK.
        null, "" -> if (emptyAsOther) CallFailure.OTHER else CallFailure.NETWORK
        else -> CallFailure.OTHER
    }

    /** User-facing message. A non-blank `callOffMessage` replaces the default
     *  text for OFF, BLOCKED, UNAVAILABLE and OTHER. */
    fun message(f: CallFailure, callOffMessage: String? = null): String = when (f) {
        // A blank override counts as absent. Only OFF, BLOCKED, UNAVAILABLE and OTHER read the
        // override; every other state always shows its fixed text.
        CallFailure.OFF -> callOffMessage?.takeIf { it.isNotBlank() } ?: tr(
            "They have turned off app calls — call their phone",
            "উনি অ্যাপে কল বন্ধ রেখেছেন — ফোনে কল করুন",
        )
        CallFailure.BUSY -> tr(
            "They are on another call. Try again a little later.",
            "উনি এখন অন্য কলে আছেন। একটু পরে আবার চেষ্টা করুন।",
        )
        CallFailure.NOT_ALLOWED -> tr(
            "An app call isn't possible here now. Call their phone instead.",
            "এখন এখানে অ্যাপে কল করা যাচ্ছে না। ফোনে কল করুন।",
        )
        CallFailure.BLOCKED -> callOffMessage?.takeIf { it.isNotBlank() }
            ?: tr("You have stopped contact with this person.",
                "আপনি এঁর সাথে যোগাযোগ বন্ধ রেখেছেন।")
        CallFailure.UNAVAILABLE -> callOffMessage?.takeIf { it.isNotBlank() } ?: tr(
            "App calls aren't available right now. Call their phone.",
            "অ্যাপে কল এখন চালু নেই। ফোনে কল করুন।",
        )
        CallFailure.RATE_LIMIT -> tr(
            "Too many calls in a short time. Wait about 10 minutes and try again.",
            "অল্প সময়ে অনেক বেশি কল হয়েছে। ১০ মিনিট মতো পরে আবার চেষ্টা করুন।",
        )
        CallFailure.NETWORK -> tr(
            "Couldn't reach the server. Check your internet.",
            "সার্ভারে পৌঁছানো যায়নি। ইন্টারনেট দেখুন।",
        )
        CallFailure.GONE -> tr(
            "This call has already ended.",
            "কলটা আর নেই — শেষ হয়ে গেছে।",
        )
        // LoginRequired and unknown codes land here, so they share this text or the override.
        CallFailure.OTHER -> callOffMessage?.takeIf { it.isNotBlank() } ?: tr(
            "The call couldn't be made",
            "কল করা গেল না",
        )
    }

    /** Classify a thrown throwable — ServerError carries the code, LoginRequired
     *  is OTHER, everything else is a network fault. */
    fun of(t: Throwable): CallFailure = when (t) {
        is ServerError -> classify(t.code)
        is LoginRequired -> CallFailure.OTHER
        else -> CallFailure.NETWORK
    }

    /** Whether to offer calling their phone number instead. */
    fun offersPhone(f: CallFailure): Boolean = when (f) {
        // BLOCKED, RATE_LIMIT, GONE, NETWORK and OTHER return false, so a blocked contact is never
        // offered their phone.
        CallFailure.OFF, CallFailure.NOT_ALLOWED, CallFailure.UNAVAILABLE,
        CallFailure.BUSY -> true
        else -> false
    }
}
