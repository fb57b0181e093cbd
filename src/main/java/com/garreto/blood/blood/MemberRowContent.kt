/*
 * Adapts one member to MemberRow, binding the organisation, the scope flag and the shared
 * selection and counter state.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// conteúdo do cartão do membro
internal class MemberRowContent(
    private val orgId: String,
    private val asks: Boolean,
    private val selDelegate: MutableState<String?>,
    private val bumpDelegate: MutableIntState
) {
    @Composable
    operator fun invoke(m: OrgMember, selected: Boolean, click: () -> Unit) {
        // The trailing callback clears the selection and bumps the shared counter.
        MemberRow(orgId, m, asks, selected, click) { selDelegate.value = null; bumpDelegate.intValue++ }
    }
}
