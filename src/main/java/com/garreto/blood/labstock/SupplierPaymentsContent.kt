/*
 * Lists a supplier's payments inside a padded column. Each entry has a summary line, an optional
 * author line, an optional note line and, when allowed, a remove action. The remove action only
 * passes the chosen payment to onRemovePay. The list itself is not changed here, so it only
 * updates when the caller passes a new list.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R

@Composable
internal fun ColumnScope.SupplierPaymentsContent(payments: List<SupplierPay>, can: LabStockCan, onRemovePay: (SupplierPay) -> Unit) {
              Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
                payments.forEachIndexed { i, pay ->
                  if (i > 0) HorizontalDivider()
                  // Every entry gets the same test tag, so tests find the payments as a group of
                  // matching nodes.
                  Column(
                    modifier = Modifier
                      .fillMaxWidth()
                      .padding(vertical = 8.dp)
                      .testTag("stock_supplier_payment"),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                  ) {
                    // The summary joins the date, amount and method, each formatted by
                    // LabStockText and separated by middle dots.
                    Text(
                      "${LabStockText.dateTime(pay.at)} · ${LabStockText.money(pay.amount)} · ${LabStockText.method(pay.method)}",
                      fontWeight = FontWeight.SemiBold,
                      style = MaterialTheme.typography.bodyLarge
                    )
                    // The author line is skipped when by is null or contains only whitespace.
                    pay.by?.takeIf { it.isNotBlank() }?.let { SmallLine(LabStockText.writtenBy(it)) }
                    if (pay.note.isNotBlank()) SmallLine(pay.note)
                    // The remove action appears only when can.purchase is true. Its lambda
                    // captures the pay from this loop step, so it reports exactly the payment it
                    // belongs to.
                    if (can.purchase) RedAction(LabStockText.removePay(), R.drawable.ic_delete, { onRemovePay(pay) }, Modifier.testTag("stock_supplier_payment_remove"))
                  }
                }
              }
}
