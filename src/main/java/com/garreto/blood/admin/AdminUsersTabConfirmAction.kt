/*
 * Packs a CoroutineScope, four state holders and a user brief into a () -> Unit, so that invoking
 * it calls open with that user's uid.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AdminUsersTabConfirmAction(private val u: AdminUserBrief, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val errorMsg: MutableState<String?>, private val selected: MutableState<AdminUserView?>) : () -> Unit {
    override fun invoke() {
        open(scope, busy, errorMsg, selected, u.uid)
    }
}
