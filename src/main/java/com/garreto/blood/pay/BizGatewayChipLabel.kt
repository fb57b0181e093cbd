package com.garreto.blood.pay

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Provider name, marked as coming soon when the provider is not ready. */
internal class BizGatewayChipLabel(
    private val provider: String,
    private val ok: Boolean,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // A provider that isn't ready reads as its name, a " · " separator, then SOON.
        Text(BizPayText.provider(provider) + (if (ok) "" else " \u00b7 " + BizPayText.SOON))
    }
}
