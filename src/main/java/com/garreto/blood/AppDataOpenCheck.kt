package com.garreto.blood

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.account.LoginGate
import com.garreto.blood.community.Community
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.tr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

import java.util.concurrent.CancellationException

/**
 * Opens a data-only deep link (appointment / sharedLink), loading the
 * community profile first where needed and asking guests to log in
 * before a shared link is opened.
 */
internal suspend fun CoroutineScope.checkAppointmentData(
    data: Map<String, String>,
    community: MutableState<CommunityMe?>,
    scope: CoroutineScope,
    context: Context,
    stack: SnapshotStateList<Screen>,
    homeRefresh: MutableIntState,
) {
    // Appointment links carry no role: load the community profile
    // when it isn't known yet. A failed fetch leaves it unset.
    if (data["type"] == "appointment" && data["role"] == null
        && community.value == null && !LoginGate.isGuest()
    ) {
        // Catching every Throwable here keeps a failed profile fetch from aborting the method, so
        // the link below is still opened, just without a community profile.
        val me = try {
            Result.success(Community.me())
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout counts as a failed fetch.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // TimeoutCancellationException is itself a CancellationException, so the check above
            // must exclude it by name; otherwise a timeout would be rethrown like a real
            // cancellation.
            Result.failure(e)
        }
        me.onSuccess { community.value = it }
    }

    // Guests opening a shared link are asked to log in first;
    // everyone else opens the link directly.
    if (data["sharedLink"] != null && LoginGate.isGuest()) {
        // For guests, openFromData is only reached through the callback handed to
        // LoginGate.require.
        LoginGate.require(
            tr(
                "Log in to see and respond to this request",
                "\u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f\u099f\u09be \u09a6\u09c7\u0996\u09a4\u09c7 \u0993 \u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09bf\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
            ),
        ) { openFromData(scope, context, stack, community, homeRefresh, data) }
    } else openFromData(scope, context, stack, community, homeRefresh, data)
}
