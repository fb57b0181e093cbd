/*
 * Retries start-up routing as a suspend call, clearing any old error first and setting a localized
 * retry message if routing fails.
 */
package com.garreto.blood

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Re-runs the start-up routing; on failure shows a retry message instead. */
internal suspend fun loadRoute(
    errorMsg: MutableState<String?>,
    context: Context,
    stack: SnapshotStateList<Screen>,
    community: MutableState<CommunityMe?>,
    profile: MutableState<Profile?>,
) {
    errorMsg.value = null
    try {
        com.garreto.blood.route(context, stack, community, profile)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the caller's coroutine stops; a timeout is also a
        // CancellationException but is treated here as an ordinary load failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = tr("Couldn't load. Try again.", "লোড হয়নি, আবার চেষ্টা করুন")
    }
}
