package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.invoice.InvoiceNav

/**
 * Receipt section: itemised lines, then the amount taken, then an invoice link when an invoice
 * exists.
 */
@Composable
internal fun ColumnScope.HomeRateCardContent(b: HomeBooking) {
    Text(HomeBookText.receipt(), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
    HomeMoney.lines(b).forEach { (label, value) -> HomeLine(label, value) }
    // When amountTaken is null, totalOrSum is shown, so the bold line always has a figure.
    HomeLine(
        HomeBookText.takenLine(),
        HomeMoney.tk(b.amountTaken ?: b.totalOrSum),
        bold = true,
        size = 15,
        divider = true,
    )
    val invoiceId = b.invoiceId
    if (invoiceId != null) {
        // A 48dp minimum height and the Button role make the text link a real touch target for
        // accessibility.
        Box(
            Modifier.heightIn(min = 48.dp)
                .clickable(role = Role.Button) { InvoiceNav.openId(invoiceId) }
                .testTag("home_full_receipt"),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                HomeBookText.fullReceipt(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
            )
        }
    }
}
