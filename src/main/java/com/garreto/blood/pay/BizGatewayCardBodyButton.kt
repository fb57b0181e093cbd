/*
 * Draws the self-test button's inner content: ButtonContent gets the current busy flag, the
 * SELF_TEST text and the payments icon, and recomposes whenever busyState changes.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

/** Content of the self-test button. */
internal class BizGatewayCardBodyButton(
    private val busyState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        ButtonContent(busyState.value, BizPayText.SELF_TEST, R.drawable.ic_payments)
    }
}
