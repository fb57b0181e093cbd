package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

internal object PayBusinessRefundButton {
    @Composable
    operator fun RowScope.invoke() {
        // Shows BizPayText.REFUND_BTN with an icon, not the REFUND_BY_HAND text that lambda-8
        // renders.
        ButtonContent(
            label = BizPayText.REFUND_BTN,
            icon = R.drawable.ic_history,
            busy = false,
        )
    }
}
