/*
 * Lays out the body of a purchased package card inside the caller's column. The card shows the
 * provider line and package name, the remaining amount, the next-booking line, an optional
 * outstanding-balance box, a booking button with a hint, and a collapsible refund rule. All
 * changing state lives in MutableState objects that the caller owns. This function reads ruleOpen
 * and writes it from the toggle. It passes scope, payBusy and payError on to MinePackageDueRow,
 * and it leaves booking to the onBook callback.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

import kotlinx.coroutines.CoroutineScope

/** 我的套餐卡内容：商户 · 套餐名 · 余量 · 状态 · 欠款 · 预约 · 退款规则。 */
@Composable
internal fun ColumnScope.MinePackageFullLambda(
    sale: PkgSale,
    next: Long?,
    due: Double,
    onBook: () -> Unit,
    ruleOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    payBusy: MutableState<Boolean>,
    payError: MutableState<String?>,
) {
    // The nested Column makes the provider line and the name a single child of the outer column.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Muted(providerLine(sale.provider, sale.forName))
        Text(sale.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    }
    // The copy pins the size at 24sp, overriding the theme's headlineSmall size while keeping its
    // other attributes.
    Text(PkgText.leftBig(sale.left), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall.copy(fontSize = 24.sp))
    // next is passed straight to PkgLogic.mineLine, and the tag lets UI tests find this line.
    Text(
        PkgLogic.mineLine(sale, next), modifier = Modifier.testTag("pkg_mine_line"),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
    )
    // For example, a due of 0.003 hides the whole block and 0.01 shows it. A zero or negative due
    // never shows it.
    if (due > 0.004) { // 忽略分以下的舍入误差
        // The gate is read on each recomposition of this block, and its Boolean is only passed
        // down to the row.
        val payEnabled = com.garreto.blood.pay.PayGate.on("pay_due")
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
            // The row receives the shared scope and the busy and error holders, so it owns the
            // payment flow while this card only hosts it.
            MinePackageDueRow(due, sale, payEnabled, scope, payBusy, payError)
        }
        // Reads the same payError state that MinePackageDueRow receives, so an error stored there
        // appears under the balance box.
        ErrorText(payError.value)
    }
    // The button is shown whether or not anything is due, and a tap calls onBook directly.
    OutlinedButton(onClick = onBook,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("pkg_mine_book"), shape = RoundedCornerShape(22.dp)) {
        Text(PkgText.nextSerial())
    } // 最小 48dp 触控高度
    Muted(PkgText.nextHint())
    if (sale.refundRule.isNotBlank()) { // 可展开的「退款/转让规则」
        // The whole row is the touch target. toggleable flips ruleOpen and reports it to
        // accessibility as a Button with an on/off state.
        Row(
            modifier = Modifier.heightIn(min = 48.dp)
                .toggleable(value = ruleOpen.value, enabled = true, role = Role.Button, onValueChange = { ruleOpen.value = it })
                .testTag("pkg_mine_rule"),
            horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(PkgText.refundHead(), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
            // The icon has no content description, because the row already carries the role.
            AppIcon(R.drawable.ic_expand_more_round, null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        }
        // The rule text is composed only while the section is expanded.
        if (ruleOpen.value) {
            Text(
                text = sale.refundRule, style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
            )
        }
    }

}
