/*
 * Supplies the removal button's inner content, passing the busy flag and REMOVE text to
 * ButtonContent without an icon argument.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

internal class BizGatewayRemoveLabel(
    private val busyState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        ButtonContent(busyState.value, BizPayText.REMOVE)
    }
}
