/*
 * Shows receipt options as chips: two that choose Bangla or English through one bn flag, then
 * paper chips bound to the paper state.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.shop.print.PaperChips

@Composable
internal fun FlowRowScope.OfflineReceiptFilterChips(bn: MutableState<Boolean>, paper: MutableState<String>) {
    // Both chips read the same flag, one of them inverted, so exactly one is selected at a time.
    FilterChip(bn.value, { bn.value = true }, label = { Text(tr("বাংলা", "বাংলা")) })
    FilterChip(!bn.value, { bn.value = false }, label = { Text(tr("English", "ইংরেজি")) })
    PaperChips(paper.value) { paper.value = it }
}
