/*
 * Adapts the sign-out-then-route sequence to a (Screen?) -> Any? callback that launches it in the
 * captured scope.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Forwards the target screen, together with the captured state, to the sign-out handler.
 */
class AppKtApp36_34Lambda0(
private val scope: CoroutineScope,
private val context: Context,
private val errorMsg: MutableState<String?>,
private val session: MutableIntState,
private val stack: SnapshotStateList<Screen>,
private val community: MutableState<CommunityMe?>,
private val profile: MutableState<Profile?>
) : (Screen?) -> Any? {
    /**
     * Returns the launched Job at once without waiting for it, and a null screen means the stack
     * is not reset after routing.
     */
    override fun invoke(screen: Screen?): Any? {
        return scope.launch { signOutThenRoute(screen, errorMsg, session, community, context, stack, profile) }
    }
}
