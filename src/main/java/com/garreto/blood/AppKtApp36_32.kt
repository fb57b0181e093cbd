/*
 * Builds the paused-account screen and gives it three actions: refreshing the session, signing
 * out, and opening account deletion. Refresh and sign-out each launch a coroutine in the shared
 * scope. Each coroutine bumps the shared session counter and calls route with the same stack,
 * community and profile state, so both end by re-routing. Refresh also bumps the home counter and
 * reloads the community profile. Sign-out first clears local auth, the error message and
 * community. Deletion only sets the shared AccountNav.open value.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.AccountInfo
import com.garreto.blood.account.AccountNav
import com.garreto.blood.account.AccountPausedScreen
import com.garreto.blood.community.Community
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Bumps the session and home refresh counters, re-routes and reloads the community profile.
// Failures are ignored; cancellation (other than a timeout) is passed on.
private fun launchSessionRefresh(
    scope: CoroutineScope,
    session: MutableIntState,
    homeRefresh: MutableIntState,
    context: Context,
    stack: SnapshotStateList<Screen>,
    community: MutableState<CommunityMe?>,
    profile: MutableState<Profile?>,
) {
    scope.launch {
        // Both counters are raised before route or Community.me() runs, so they stay bumped even
        // if either call fails; for example, session 3 becomes 4.
        writeSession(session, readSession(session) + 1)
        writeHomeNonce(homeRefresh, readHomeNonce(homeRefresh) + 1)
        try { route(context, stack, community, profile) } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
        // A separate try lets the community reload still run when route threw a non-cancellation
        // error.
        try {
            val u = Community.me()
            writeCommunity(community, u)
        } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }
}

// Signs out locally, clears the error and community state, then re-routes.
private fun launchSignOut(
    scope: CoroutineScope,
    errorMsg: MutableState<String?>,
    session: MutableIntState,
    community: MutableState<CommunityMe?>,
    context: Context,
    stack: SnapshotStateList<Screen>,
    profile: MutableState<Profile?>,
) {
    scope.launch {
        // Local sign-out runs first and sits outside any try, so if it throws, none of the later
        // resets happen.
        AuthRepository.signOutLocal()
        writeErrorMsg(errorMsg, null)
        writeSession(session, readSession(session) + 1)
        writeCommunity(community, null)
        // route runs with community already set to null.
        try { route(context, stack, community, profile) } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }
}

private fun openDeleteAccount() {
    AccountNav.open.value = "delete"
}

class AppKtApp36_32(
    private val account: AccountInfo?,
    private val scope: CoroutineScope,
    private val context: Context,
    private val stack: SnapshotStateList<Screen>,
    private val session: MutableIntState,
    private val homeRefresh: MutableIntState,
    private val community: MutableState<CommunityMe?>,
    private val profile: MutableState<Profile?>,
    private val errorMsg: MutableState<String?>
) {
    @Composable
    fun Content() {
        val currentEmail = com.garreto.blood.core.data.AuthRepository.currentEmail
        // Keyed only on scope, context and stack, so AccountPausedScreen gets the same callback
        // across recompositions until one of those changes.
        val onSessionRefresh = remember(scope, context, stack) { { launchSessionRefresh(scope, session, homeRefresh, context, stack, community, profile) } }
        val onSignOut = remember(scope, context, stack) { { launchSignOut(scope, errorMsg, session, community, context, stack, profile) } }
        val onDeleteAccount = remember { ::openDeleteAccount }
        AccountPausedScreen(currentEmail, account, onSessionRefresh, onSignOut, onDeleteAccount)
    }
}
