/*
 * Draws the member filter chips in a FlowRow scope: an all-groups chip, one chip for each listed
 * group and a toggle for the canOnly flag. The chips read and write the same group and canOnly
 * holders that loadMoreMembers reads when it builds its request.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.listings.ListingExtras

// chips de filtro: por grupo e pelo filtro canOnly
internal class MembersFilterChips(
    private val groupDelegate: MutableState<String?>,
    private val canOnlyDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // sem grupo selecionado: mostra todos; clicar limpa o filtro
        FilterChip(
            selected = groupDelegate.value == null,
            onClick = { groupDelegate.value = null },
            label = { Text(OrgText.all()) },
            modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("members_group_all")
        )
        // Each group chip is selected only when the holder equals its name, so picking a group
        // deselects the all chip. Its test tag ends with the group name.
        ListingExtras.GROUPS.forEach { r ->
            FilterChip(
                selected = groupDelegate.value == r,
                onClick = { groupDelegate.value = r },
                label = { Text(r) },
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("members_group_$r")
            )
        }
        // This chip is independent of the group chips: each click flips the flag, so a chosen
        // group and canOnly can combine.
        FilterChip(
            selected = canOnlyDelegate.value,
            onClick = { canOnlyDelegate.value = !canOnlyDelegate.value },
            label = { Text(OrgText.canNow()) },
            modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("members_can")
        )
    }
}
