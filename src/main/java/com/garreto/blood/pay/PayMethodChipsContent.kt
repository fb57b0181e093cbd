/*
 * Draws one FilterChip per payment method in a flow row. A chip is marked selected when its method
 * string equals selected, and tapping it passes that method string to onSelect.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.PayMethodChipsContent(
    methods: List<PayMethod>,
    selected: String,
    onSelect: (String) -> Unit
) {
    for (m in methods) {
        // Selection is plain string equality, so at most the chips whose method matches selected
        // light up.
        val isSelected = selected == m.method
        FilterChip(
            selected = isSelected,
            onClick = { onSelect(m.method) },
            label = { PayMethodLabel(m) },
            modifier = Modifier.testTag("pay_method_" + m.method)
        )
    }
}
