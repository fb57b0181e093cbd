/*
 * Builds the tip detail top bar with a back action and owner- or role-based buttons that only set
 * shared flags. The screen that owns those states shows the matching dialogs or editor. A tip not
 * owned by the user gets a report button, an owned tip gets edit, and delete appears for owned
 * tips or admins.
 */
package com.garreto.blood.community

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
internal fun TipDetailTopBar(
    onBack: () -> Unit,
    me: CommunityMe?,
    tip: MutableState<Tip>,
    confirmReport: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
) {
    BackTopBar(tr("Health Tips", "হেলথ টিপস"), onBack) {
        if (!tip.value.mine) {
            // confirmReport is set only inside the callback passed to LoginGate.require, not
            // directly on click.
            IconButton(onClick = { LoginGate.require(tr("Log in to report", "রিপোর্ট করতে লগইন করুন")) { confirmReport.value = true } }) { Icon(Icons.Filled.Flag, tr("Report", "রিপোর্ট")) }
        }
        if (tip.value.mine) {
            IconButton(onClick = { editing.value = true }) { Icon(Icons.Filled.Edit, tr("Edit", "বদলান")) }
        }
        // A null me counts as not admin, so only the owner sees delete.
        if (tip.value.mine || me?.isAdmin == true) {
            IconButton(onClick = { confirmDelete.value = true }) { Icon(Icons.Filled.Delete, tr("Delete", "মুছুন")) }
        }
    }
}
