/*
 * Shows a selected user as a full-width card in a lazy list, passing the view's parts, the theme
 * colours, the owner flag and the confirm state to AdminUsersTabCardContent.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.AdminUsersTabItem(sel: AdminUserView, isOwner: Boolean, confirm: MutableState<Any?>) {
    // Destructuring takes the view's first two components, and sel itself is passed on as well.
    val (brief, flag) = sel
    val scheme = MaterialTheme.colorScheme
    Card(modifier = Modifier.fillMaxWidth(1.0f)) {
        // Details of the selected user, with owner-only actions
        AdminUsersTabCardContent(brief, flag, sel, scheme, isOwner, confirm)
    }
}
