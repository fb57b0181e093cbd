/*
 * Shows one invoice as a receipt screen: a fixed back bar over a scrolling body with an error
 * line, a loading box while the invoice is still null, and, once it arrives, the toggles, the
 * print panel, the receipt itself and the action buttons that depend on role. Every piece of state
 * comes from the caller as a MutableState, and this code only reads and writes it. The buttons do
 * not run their actions here. They set the caller's reporting, paying, voiding or returning flag
 * to true, and the caller watches those flags to open each flow.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pay.PayDueButton
import com.garreto.blood.shop.print.ReceiptPrintPanel

/**
 * These small label composables are used as the content of the action buttons further down.
 */
@Composable
private fun ReceiptReportLabel() {
    Text(tr("Report a problem", "সমস্যার রিপোর্ট"))
}

@Composable
private fun ReceiptCollectLabel() {
    Text(tr("Collect due", "বাকি আদায়"))
}

@Composable
private fun ReceiptVoidLabel() {
    Text(tr("Void", "বাতিল"))
}

@Composable
private fun ReceiptReturnLabel() {
    Text(tr("Return a test", "টেস্ট ফেরত"))
}

@Composable
private fun ReceiptPackageReturnLabel() {
    Text(tr("Package return", "প্যাকেজ ফেরত"))
}

/**
 * The shown code never sets the reporting, paying, voiding or returning flags back to false, so
 * the caller has to clear them once its flow ends. Otherwise the same flag stays true and the
 * action cannot be requested again.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalLayoutApi::class)
@Composable
fun ReceiptDialogContent(
    show: InvoiceNav.Show,
    errorMsg: MutableState<String?>,
    inv: MutableState<Invoice?>,
    bn: MutableState<Boolean>,
    paper: MutableState<String?>,
    infoMsg: MutableState<String?>,
    reporting: MutableState<Boolean>,
    paying: MutableState<Boolean>,
    voiding: MutableState<Boolean>,
    returning: MutableState<Boolean>,
    onDismiss: () -> Unit
) = Column(
    Modifier
        .fillMaxSize()
        // Expose test tags as resource ids for UI automation.
        .semantics { testTagsAsResourceId = true },
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // The bar sits outside the scrolling column, so it stays in place while the receipt scrolls,
    // and its back action closes the screen through onDismiss.
    BackTopBar(tr("Receipt", "রসিদ"), onDismiss)
    // Scrolling keeps long receipts and the stacked action buttons reachable on short screens.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The error shows in both states. If there is an error and no invoice, only the error
        // appears, because the loading box below is suppressed.
        ErrorText(errorMsg.value)
        val invoice = inv.value
        if (invoice == null) {
            // No error surfaced yet → the load is still in flight.
            if (errorMsg.value == null) LoadingBox()
        } else {
            // Language and paper-size toggles, wrapping on narrow screens.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The value is read once per composition and the click writes its opposite. For
                // example, if bn is false, a tap stores true, and the recomposition shows the
                // other label and passes true to the panel and the view.
                val rxOn = bn.value
                OutlinedButton(
                    onClick = { bn.value = !rxOn },
                    modifier = Modifier.testTag("receipt_lang")
                ) {
                    Text(
                        if (rxOn) {
                            tr("Rx ℝ", "℞ প্রেসক্রিপশন")
                        } else {
                            tr("Rx", "℞ প্রেসক্রিপশন")
                        }
                    )
                }
                // This is true only when paper holds exactly "mini". A null or any other value
                // counts as full, so from null the first tap stores "mini" and the next tap stores
                // "full".
                val miniOn = paper.value == "mini"
                OutlinedButton(
                    onClick = { paper.value = if (miniOn) "full" else "mini" },
                    modifier = Modifier.testTag("receipt_mini")
                ) {
                    Text(
                        if (miniOn) {
                            tr("Mini", "📱 মিনি")
                        } else {
                            tr("Full", "🧾 ফুল")
                        }
                    )
                }
            }
            // A null paper falls back to ReceiptPdf.A4. The manage argument is true if either the
            // navigation asked for management or the invoice reports canManage.
            ReceiptPrintPanel(
                invoice,
                bn.value,
                paper.value ?: ReceiptPdf.A4,
                show.manage || invoice.canManage,
                show.fresh
            )
            // The view gets the same bn value as the print panel, so the screen and the printout
            // follow one toggle.
            ReceiptView(invoice, bn.value)
            InfoText(infoMsg.value)
            // Paying the due is offered only outside staff management.
            if (!show.manage && !invoice.canManage && !invoice.isVoid) {
                // The due is paid on behalf of show.asUid, the uid carried by the navigation.
                PayDueButton(invoice, show.asUid)
            }
            // Report visibility depends only on the navigation's manage flag and the invoice, not
            // on invoice.canManage.
            if (InvoiceRules.canReport(invoice, show.manage)) OutlinedButton(
                onClick = {
                    reporting.value = true
                },
                modifier = Modifier.fillMaxWidth().testTag(
                    "receipt_report"
                )
            ) {
                ReceiptReportLabel()
            }
            // Staff actions: only on managed, non-void receipts.
            if ((show.manage || invoice.canManage) && !invoice.isVoid) {
                // When the session drives the car of this invoice, the whole staff block is
                // skipped: no collect, void or return buttons and no note.
                com.garreto.blood.work.StaffSession.let { session ->
                    if (!session.drivesCarOf(invoice)) {
                        val uid = AuthRepository.currentUid
                        // Voiding needs two checks to pass, the invoice rules for the current uid
                        // and the staff session's own permission. Either one can hide the button.
                        val canVoid = InvoiceRules.canVoid(invoice, uid, show.manage) &&
                            session.canVoid(invoice)
                        // Collect takes the spare width through weight(1f), and void keeps its
                        // natural width beside it. With no due, the row holds only void or
                        // nothing.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Collection is offered only while the invoice still has something
                            // due.
                            if (invoice.hasDue) Button(
                                onClick = {
                                    paying.value = true
                                },
                                modifier = Modifier.weight(1f).testTag(
                                    "receipt_collect"
                                )
                            ) {
                                ReceiptCollectLabel()
                            }
                            if (canVoid) {
                                TextButton(
                                    onClick = {
                                        voiding.value = true
                                    },
                                    modifier = Modifier.testTag(
                                        "receipt_void"
                                    )
                                ) {
                                    ReceiptVoidLabel()
                                }
                            }
                        }
                        // The kind must equal the exact string "pharmacy", and the staff session
                        // must allow returns for this invoice.
                        if (invoice.kind == "pharmacy" &&
                            com.garreto.blood.work.StaffSession.canReturn(invoice)
                        ) {
                            OutlinedButton(
                                onClick = {
                                    returning.value = true
                                },
                                modifier = Modifier.fillMaxWidth().testTag(
                                    "receipt_return"
                                )
                            ) { ReceiptReturnLabel() }
                        }
                        // Package returns are open to the business that owns the invoice.
                        if (InvoiceRules.isPackage(invoice) &&
                            invoice.bizId == AuthRepository.currentUid
                        ) {
                            // Ownership is checked by comparing the invoice's bizId with the
                            // signed-in uid. Both return buttons set the same returning flag, so
                            // the caller has to tell a pharmacy return from a package return using
                            // the invoice itself.
                            OutlinedButton(
                                onClick = {
                                    returning.value = true
                                },
                                modifier = Modifier.fillMaxWidth().testTag(
                                    "receipt_return"
                                )
                            ) { ReceiptPackageReturnLabel() }
                        }
                        // The note shows whenever the staff block renders, even if none of the
                        // buttons above it are visible.
                        SmallNote(
                            tr(
                                "A receipt can't be changed once given — you can only collect what's due or void it with a reason.",
                                "\u09b0\u09b8\u09bf\u09a6 \u09a6\u09c7\u0993\u09af\u09bc\u09be\u09b0 \u09aa\u09b0 \u09ac\u09a6\u09b2\u09be\u09a8\u09cb \u09af\u09be\u09af\u09bc \u09a8\u09be \u2014 \u09b6\u09c1\u09a7\u09c1 \u09ac\u09be\u0995\u09bf \u099f\u09be\u0995\u09be \u09a8\u09c7\u0993\u09af\u09bc\u09be \u09ac\u09be \u0995\u09be\u09b0\u09a3 \u09b2\u09bf\u0996\u09c7 \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09be \u09af\u09be\u09af\u09bc\u0964"
                            )
                        )
                    }
                }
            }
        }
    }
}
