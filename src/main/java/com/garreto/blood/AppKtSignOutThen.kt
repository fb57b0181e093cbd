/*
 * Runs as a suspend function, so the caller chooses the scope. Every state write happens before
 * route, and the stack reset comes only after route returns.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Signs out locally, re-routes, and then resets the stack to [next] when one is given.
suspend fun signOutThenRoute(
    next: Screen?,
    errorMsg: MutableState<String?>,
    session: MutableIntState,
    community: MutableState<CommunityMe?>,
    context: Context,
    stack: SnapshotStateList<Screen>,
    profile: MutableState<Profile?>,
) {
    // If this throws, nothing below runs and the exception reaches the caller.
    AuthRepository.signOutLocal()
    writeErrorMsg(errorMsg, null)
    writeSession(session, readSession(session) + 1)
    writeCommunity(community, null)
    try { route(context, stack, community, profile) } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    // A timeout in route is swallowed, so next is still applied, but any other cancellation is
    // rethrown and this line is skipped.
    if (next != null) stack.resetTo(next)
}
