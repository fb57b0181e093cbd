/*
 * Renders the take-back button content for one membership, busy while the shared holder holds its
 * organisation id.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

// conteúdo do botão
internal class TakeBackButtonContent(
    private val membership: Membership,
    private val busyDelegate: MutableState<String?>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Unlike the leave button, this passes no icon.
        ButtonContent(busyDelegate.value == membership.orgId, OrgText.takeBack())
    }
}
