/*
 * Renders the body of a dialog for voiding an invoice offline: a row of reason chips, a note
 * field, a stock notice for pharmacy invoices and an error line. All input is held in MutableState
 * objects owned by the caller, so the chips and the text field write straight into state the
 * caller can read when saving. Picking a chip stores its code in reason, and that code also
 * changes the note field's label.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceKinds

@Composable
internal fun OfflineVoidDialogContent(
    invoice: Invoice,
    reason: MutableState<String>,
    note: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(text = tr("Why?", "কেন?"), style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OfflineVoidDialogReasons(reason, invoice)
        }

        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it.take(200) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(if (reason.value == "other") tr("Write the reason", "কারণ লিখুন") else tr("Note (optional)", "নোট (ঐচ্ছিক)")) },
        )

        // Only invoices whose kind is "pharmacy" show the stock notice.
        if (invoice.kind == "pharmacy") {
            SmallNote(tr("The stock goes back.", "স্টক ফেরত যাবে।"))
        }

        ErrorText(errorMsg.value)
    }
}

/** One chip per void reason; the labels follow the invoice's kind. */
@Composable
private fun OfflineVoidDialogReasons(reason: MutableState<String>, invoice: Invoice) {
    // A chip is selected when its code equals reason.value, so at most one shows as selected; its
    // test tag is "offline_void_" followed by the code.
    for (code in InvoiceKinds.VOID_REASONS) {
        FilterChip(reason.value == code, { reason.value = code }, { Text(InvoiceKinds.voidReason(code, invoice.kind)) },
            Modifier.testTag("offline_void_$code"))
    }
}
