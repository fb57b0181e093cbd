package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** Refund rule (or a no-rule note when blank), followed for the owner by the
 *  text on how to ask for a refund. */
@Composable
internal fun ColumnScope.RefundSection(sale: PkgSale, owner: Boolean) {
    Muted(text = PkgText.refundHead())
    // A blank rule is replaced by the no-rule note; the refund-request text is appended only for
    // the owner, joined by one space.
    Text(
        listOfNotNull(
            sale.refundRule.ifBlank { PkgText.noRule() },
            if (owner) PkgText.refundGo() else null,
        ).joinToString(" "),
        style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
    )
}
