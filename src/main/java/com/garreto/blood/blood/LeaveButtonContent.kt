/*
 * Renders the leave button content for one membership, marking it busy from a shared holder of
 * organisation ids.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

// conteúdo do botão
internal class LeaveButtonContent(
    private val membership: Membership,
    private val busyDelegate: MutableState<String?>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Busy is true only when the holder equals this orgId, so a null holder never matches.
        ButtonContent(busyDelegate.value == membership.orgId, OrgText.leave(), R.drawable.ic_logout)
    }
}
