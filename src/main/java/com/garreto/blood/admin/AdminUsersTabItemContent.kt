/*
 * Draws one user row of a lazy list. The item at the given index is cast to AdminUserBrief and
 * shown in a clickable full-width card. The card's click handler is built from the shared
 * coroutine scope and the busy, error and selection states.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

/** Each user row in its own lazy item. */
internal class AdminUsersTabItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val selected: MutableState<AdminUserView?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the list holds anything other than an AdminUserBrief at
        // this index.
        val brief = items[index] as AdminUserBrief
        // remember is keyed on scope and brief, so the same click handler is kept across
        // recompositions until either of them changes.
        Card(
            onClick = remember(scope, brief) { AdminUsersTabConfirmAction(brief, scope, busy, errorMsg, selected) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The card body: avatar, name, email and phone.
            AdminUsersTabRow(brief)
        }
    }
}
