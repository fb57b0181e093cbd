/*
 * Shows two filter chips that switch the accounts scope between this shop and all shops by writing
 * the shared allShops state.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr

/**
 * Highlighting follows the passed all value, while clicks write allShops, so the caller must
 * derive all from it.
 */
internal class ScopeFilterChips(private val all: Boolean, private val allShops: MutableState<Boolean>) {
    @Composable
    fun FlowRowScope.Content() {
        // Both chips keep a 48dp minimum height and a test tag, and clicking an already selected
        // chip rewrites the same value.
        FilterChip(selected = !all, onClick = {
            allShops.value = false
        }, label = { Text(tr("This shop", "এই দোকান")) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("acct_scope_one"))
        FilterChip(selected = all, onClick = {
            allShops.value = true
        }, label = { Text(tr("All shops", "সব দোকান")) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("acct_scope_all"))
    }
}
