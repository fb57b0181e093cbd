package com.garreto.blood.account

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.isBangla
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Process-wide holder: what the current account looks like. A null value means "nothing to show".
 *
 *  Note: [onDeactivatedError] is a no-op when there's no signed-in uid. */
internal object AccountState {
    /** Null state means no signed-in account warning should be shown. */
    val info = mutableStateOf<AccountInfo?>(null, neverEqualPolicy())

    /** Grace window in days until the account is deleted. */
    const val DELETE_GRACE_DAYS = 30

    /** Timestamp of the most recent reactivation. [onDeactivatedError] drops any 423 whose
     *  server-side check timestamp predates this value. */
    @Volatile var reactivatedAt: Long = 0L

    /** After reactivate/cancel-delete — trust the server's AccountInfo, clear the flag. */
    fun afterReactivate(
        info: AccountInfo?,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        // Stamped before info changes, so any 423 checked before this moment is dropped.
        reactivatedAt = nowMs
        // Null or still-deactivated info is replaced by a plain "active" record, so the block
        // clears either way.
        this.info.value = info?.takeIf { !it.deactivated } ?: AccountInfo("active")
    }

    /** True when signed in and the account is deactivated. */
    fun blocked(signedIn: Boolean, info: AccountInfo?): Boolean = signedIn && info?.deactivated == true

    /** True when signed in and a deletion is scheduled. */
    fun deleting(signedIn: Boolean, info: AccountInfo?): Boolean = signedIn && info?.deleting == true

    /** Drop everything on sign-out so the next account starts clean. */
    fun clear() { info.value = null }

    /** Applies account info parsed from a server response; keeps the current value when nothing parses. */
    fun fromServer(o: JSONObject?) {
        // A null parse leaves the current value untouched.
        AccountInfo.parse(o)?.let { info.value = it }
    }

    /** A call came back 423: mark the account deactivated without waiting for the next read.
     *
     *  [serverCheckedAt] is compared against THIS device's [reactivatedAt] to drop 423s that
     *  were checked before a local reactivate. [isSignedIn] gates it on a signed-in uid. */
    fun onDeactivatedError(serverCheckedAt: Long, isSignedIn: Boolean = AuthRepository.currentUid != null) {
        // Not signed in, or checked before the last reactivate: never show the banner.
        if (!shouldBlockOn423(serverCheckedAt, reactivatedAt, isSignedIn)) return
        // Only status changes and the other fields are kept. With no info yet, it starts from a
        // bare deactivated record.
        info.value = (info.value ?: AccountInfo("deactivated")).copy(state = "deactivated")
    }

    /** Deletion date: a fixed 30 days from request. */
    fun deleteDateFrom(requestedAt: Long): Long = requestedAt + DELETE_GRACE_DAYS * 86_400_000L

    /** Human date for a millis value, e.g. "1 Jun 2026" in English or the Bangla month name.
     *  Pinned to Asia/Dhaka. */
    fun formatDay(millis: Long, bangla: Boolean = isBangla()): String {
        // A new formatter per call, since SimpleDateFormat is not thread-safe to share.
        val fmt = if (bangla) SimpleDateFormat("d MMMM yyyy", Locale.forLanguageTag("bn-BD"))
                  else SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)
        // A fixed zone keeps the shown day the same whatever the device's time zone.
        fmt.timeZone = TimeZone.getTimeZone("Asia/Dhaka")
        return fmt.format(Date(millis))
    }

    /** Pure gate: true only when a 423's server timestamp is not before our local reactivate
     *  AND we're actually signed in. */
    internal fun shouldBlockOn423(serverCheckedAt: Long, reactivatedAt: Long, isSignedIn: Boolean): Boolean =
        isSignedIn && serverCheckedAt >= reactivatedAt
}
