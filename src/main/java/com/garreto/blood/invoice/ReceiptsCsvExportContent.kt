/*
 * Shows a card where the user picks one of the given months and exports that month's receipts as
 * CSV. Tapping a month chip updates local state, and the button launches a coroutine that calls
 * DayEndApi.exportCsv with kind, bizId and the chosen month. The result is either opened as a link
 * in the browser or handed to PayBiz.shareCsv as a file. Compose state for busy, error and info
 * text drives the spinner, the disabled button and the messages shown under the chips.
 */
package com.garreto.blood.invoice

import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.ui.openUrl
import com.garreto.blood.core.userText
import com.garreto.blood.pay.PayBiz
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.launch

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReceiptsCsvExportContent(kind: String, bizId: String, months: List<String>) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val cs = MaterialTheme.colorScheme
    // Defaults to the first month; with an empty list the month is an empty string, and the button
    // still sends it to exportCsv.
    var month by remember { mutableStateOf(months.firstOrNull() ?: "") }
    var errorMsg by remember { mutableStateOf("") }
    var info by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    Card {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("Month's receipts (CSV)", "মাসের রসিদ (CSV)"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Picking a chip clears the success message so it doesn't appear to describe the
                // newly selected month.
                months.forEach { m -> FilterChip(selected = m == month, onClick = { month = m; info = "" }, label = { Text(m) }) }
            }
            ErrorText(errorMsg); InfoText(info)
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // Clears old messages before the request, and sets busy so the button is
                        // disabled and shows the spinner.
                        errorMsg = ""; info = ""; busy = true
                        try {
                            // Destructures the result by position as data, file name and receipt
                            // count, so the order of its components must stay the same.
                            val (data, file, count) = DayEndApi.exportCsv(kind, bizId, month)
                            // A server link opens in the browser; inline CSV is shared as a file.
                            if (data.startsWith("url:")) openUrl(context, data.removePrefix("url:"))
                            else PayBiz.shareCsv(context, kind, month, data, file.ifBlank { null })
                            info = tr("$count receipts ready — pick Excel / Sheets / save.", "${count}টি রসিদ প্রস্তুত — Excel / Sheets / সেভ বেছে নিন")
                        } catch (e: Throwable) {
                            // Rethrows real cancellation, such as the scope ending when this
                            // content leaves composition, so it isn't shown as an error. Timeouts
                            // subclass CancellationException but are shown to the user as errors.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            errorMsg = e.userText()
                        }
                        // Runs after a success or a handled error, so the button becomes usable
                        // again.
                        busy = false
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("receipts_csv_share"),
                enabled = !busy,
            ) {
                if (busy) { CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.padding(end = 8.dp)); Text(tr("Preparing…", "তৈরি হচ্ছে…")) }
                else Text(tr("Open in Excel / Sheets / share", "Excel / Sheets-এ খুলুন / শেয়ার"))
            }
            SmallNote(tr("For your accountant — opens in Excel or Google Sheets. No phone numbers in the file.", "হিসাবরক্ষকের জন্য — Excel বা Google Sheets-এ খোলে। ফাইলে কারও ফোন নম্বর থাকে না।"))
            // Footer text comes from DayEndApi and is tagged so tests can find it.
            Text(DayEndApi.finalNote(), Modifier.testTag("csv_final"), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
