/*
 * Signs out, clears the shown error, increments the session counter and then rebuilds the screen
 * stack through route. It is the same sequence as the logout action on the account-deleting
 * screen, but it suspends in the caller's coroutine instead of launching its own.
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

internal suspend fun signOutAndRoute(
    context: Context,
    stack: SnapshotStateList<Screen>,
    errorMsg: MutableState<String?>,
    session: MutableIntState,
    community: MutableState<CommunityMe?>,
    profile: MutableState<Profile?>
) {
    // Clear the error and bump the session before routing.
    AuthRepository.signOut(context)
    errorMsg.value = null
    // One step per sign-out, for example 5 becomes 6.
    session.intValue = session.intValue + 1
    // Only route is guarded, so an exception from signOut reaches the caller.
    try {
        route(context, stack, community, profile)
    } catch (ce: CancellationException) {
        if (ce !is TimeoutCancellationException) throw ce
    } catch (_: Throwable) {
        // Routing failures are ignored; only non-timeout cancellation propagates.
    }
}
