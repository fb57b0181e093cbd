/*
 * Renders one FilterChip per entry of BizPayRules.PROVIDERS, in that order. Only providers listed
 * in ready are enabled, and the chip equal to providerState is marked selected. Clicking an
 * enabled chip writes its provider name into providerState.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** One filter chip per provider; only ready providers can be selected. */
internal class BizGatewayProviderChips(
    private val ready: Set<String>,
    private val providerState: MutableState<String>,
) : @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(flowRowScope: FlowRowScope) {
        for (provider in BizPayRules.PROVIDERS) {
            // A provider missing from ready gets a disabled chip, and its label carries the soon
            // suffix.
            val available = ready.contains(provider)
            // Selection is plain string equality, so a providerState value not in PROVIDERS
            // selects no chip.
            val selected = providerState.value == provider
            val modifier = Modifier.heightIn(min = 48.dp).testTag("bizpay_provider_$provider")
            // The handler is keyed on availability and provider, so a chip that becomes ready gets
            // a new handler. The inner available check makes a click on an unready provider do
            // nothing.
            val onClick = remember(available, provider) {
                {
                    if (available) {
                        providerState.value = provider
                    }
                }
            }
            FilterChip(
                selected = selected,
                onClick = onClick,
                label = { BizGatewayChipLabel(provider, available)() },
                modifier = modifier,
                enabled = available,
            )
        }
    }
}
