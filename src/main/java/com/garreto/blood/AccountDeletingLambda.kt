/*
 * Builds the account-deleting screen as a composable lambda, and both of its callbacks share one
 * remembered sign-out routine that launches in the given scope. That routine signs out, clears the
 * error, bumps the session counter, then either replaces the back stack with a given screen or
 * falls back to route. Inside the navigation step a timeout or any other failure is swallowed,
 * while any other cancellation is rethrown so the launched coroutine ends as cancelled.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.AccountDeletingScreen
import com.garreto.blood.account.AccountInfo
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Content of the account-deleting screen; both of its actions sign out first. */
internal class AccountDeletingLambda(
    private val scope: CoroutineScope,
    private val context: Context,
    private val stack: SnapshotStateList<Screen>,
    private val account: AccountInfo?,
    private val errorMsg: MutableState<String?>,
    private val session: MutableIntState,
    private val community: MutableState<CommunityMe?>,
    private val profile: MutableState<Profile?>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Recreated only when scope, context or stack change; errorMsg, session, community and
        // profile are read through the instance that first built it.
        val signOutThen = remember(scope, context, stack) {
            { target: Screen? ->
                scope.launch {
                    // Called outside the try, so a failure here ends the coroutine before the
                    // error or session is touched.
                    AuthRepository.signOut(context)
                    errorMsg.value = null
                    // One step per sign-out, for example 3 becomes 4.
                    session.intValue = session.intValue + 1
                    try {
                        // An explicit target replaces the stack; otherwise route normally.
                        if (target != null) {
                            stack.clear()
                            stack.add(target)
                        } else {
                            route(context, stack, community, profile)
                        }
                    } catch (ce: CancellationException) {
                        // TimeoutCancellationException is a CancellationException, so this check
                        // swallows a timeout and rethrows any other cancellation.
                        if (ce !is TimeoutCancellationException) throw ce
                    } catch (_: Throwable) {
                    }
                }
                // Returns Unit instead of the launched Job, so the lambda's type is (Screen?) ->
                // Unit.
                Unit
            }
        }
        // Cancel deletion resets the stack to just Login, while logout passes null and so leaves
        // the destination to route.
        AccountDeletingScreen(
            email = AuthRepository.currentEmail,
            info = account,
            onCancelDeletion = remember(signOutThen) { { signOutThen(Screen.Login) } },
            onLogout = remember(signOutThen) { { signOutThen(null) } }
        )
    }
}
