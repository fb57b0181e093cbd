/*
 * Builds the print and share actions shown under a receipt. ReceiptPrintPanel owns the state:
 * remembered flags for a busy print, image making, the chooser sheet and the setup dialog, plus
 * one error message. It hands those MutableStates to helpers that flip them: PrintHowSheetContent
 * for the chooser sheet, phonePrint, SharePictureBlock and ThermalJobBlock. Thermal printing
 * builds the job on Dispatchers.Default and sends it with BtPrinter.send. Every failure path
 * writes errorMsg, which ErrorText shows below the buttons, and a cancellation that is not a
 * timeout is rethrown instead.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.Invoice
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.ReceiptPdf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The "how to print" sheet — Bluetooth printer setup or phone print. */
internal class PrintHowSheetContent(
    private val context: Context,
    private val inv: Invoice,
    private val paper: String,
    private val bn: Boolean,
    private val showHow: MutableState<Boolean>,
    val showSetup: MutableState<Boolean>,
    val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            Modifier.padding(horizontal = 8.dp, vertical = 8.dp).testTag("receipt_print_how"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                tr("How do you want to print?", "কীভাবে ছাপবেন?"),
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // One tap closes the chooser and opens the setup dialog by flipping both shared flags;
            // the panel draws PrinterSetupDialog whenever showSetup is true.
            SheetRow(
                tr("Set up a Bluetooth printer", "ব্লুটুথ প্রিন্টার ঠিক করুন"),
                tr("Small receipt printer (58 / 80 mm) — once, then one tap", "ছোট রসিদের প্রিন্টার (৫৮ / ৮০ মিমি) — একবার, তারপর এক চাপেই"),
                R.drawable.ic_print, "receipt_how_bt",
            ) { showHow.value = false; showSetup.value = true }
            // The sheet is closed before printing starts, and any failure from phonePrint lands in
            // the errorMsg shared with the panel.
            SheetRow(
                tr("Phone print", "ফোনের প্রিন্ট"),
                tr("Wi-Fi printer, or save as PDF", "Wi-Fi প্রিন্টার, বা PDF হিসেবে সেভ"),
                R.drawable.ic_list_alt, "receipt_how_phone",
            ) { showHow.value = false; phonePrint(errorMsg, context, inv, paper, bn) }
        }
    }
}

/** Prints [inv] through the phone's print service on [paper]; a failure lands in [errorMsg]. */
fun phonePrint(errorMsg: MutableState<String?>, context: Context, inv: Invoice, paper: String, bn: Boolean) {
    try {
        ReceiptPdf.print(context, inv, paper, bn)
    } catch (e: Throwable) {
        // TimeoutCancellationException extends CancellationException, so a timeout is kept here as
        // a visible error while any other cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = e.userText()
    }
}

/**
 * The print and share actions under a receipt: the Bluetooth receipt printer (set up once, then one
 * tap), the phone's print, a picture and a PDF. A [fresh] receipt prints by itself once when the
 * printer's automatic printing is on.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReceiptPrintPanel(inv: Invoice, bn: Boolean, paper: String, canPrint: Boolean, fresh: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gate = rememberBtGate()
    val choice = PrinterPrefs.choice
    // Runs PrinterPrefs.get once, when the panel first composes, not on every recomposition.
    remember { PrinterPrefs.get(context) }
    val busy = remember { mutableStateOf(false) }
    val imaging = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val showHow = remember { mutableStateOf(false) }
    val showSetup = remember { mutableStateOf(false) }
    // Reads choice only when the coroutine starts, so a printer changed in setup is used on the
    // next print. The job is built off the main thread and then sent to c.address, and busy covers
    // the whole attempt.
    val printThermal = {
        gate.run {
            scope.launch {
                busy.value = true; errorMsg.value = null
                val c = choice.value
                try {
                    val parts = withContext(Dispatchers.Default) { ThermalJobBlock(context, inv, bn, c, paper)() }
                    BtPrinter.send(context, c.address, parts, c.legacy)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    errorMsg.value = BtPrinter.errorText(e)
                }
                busy.value = false
            }
        }
    }
    // Keyed on inv.id, so it runs once per invoice shown rather than on each recomposition.
    // Because && short-circuits, autoPrinted.add is only called when the receipt is fresh and
    // printable, auto-print is on and a printer is saved. Printing follows only if add returns
    // true.
    LaunchedEffect(inv.id) {
        val c = choice.value
        if (fresh && canPrint && c.autoPrint && c.hasPrinter && PrinterPrefs.autoPrinted.add(inv.id)) printThermal()
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // With a saved printer a tap prints at once; without one it opens the chooser. The
            // button is disabled while busy, so a tap during a send starts no second job.
            if (canPrint) Button(
                { if (choice.value.hasPrinter) printThermal() else showHow.value = true },
                Modifier.heightIn(min = 48.dp).testTag("receipt_print"), enabled = !busy.value,
            ) { ButtonContent(busy.value, tr("Print", "\u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f"), R.drawable.ic_print) }
            if (canPrint) OutlinedButton({ showSetup.value = true }, Modifier.heightIn(min = 48.dp), content = PrinterSetupSlot16)
            // Runs in the panel's remembered scope, which is cancelled when the panel leaves
            // composition; the button is disabled while imaging is true.
            OutlinedButton(
                { scope.launch { SharePictureBlock(imaging, errorMsg, context, inv, bn)() } },
                Modifier.heightIn(min = 48.dp), enabled = !imaging.value,
            ) { ButtonContent(imaging.value, tr("Share as image", "\u099b\u09ac\u09bf \u09b9\u09bf\u09b8\u09c7\u09ac\u09c7 \u09b6\u09c7\u09af\u09bc\u09be\u09b0"), R.drawable.ic_image) }
            // PDF sharing runs directly in the click handler rather than in a coroutine, and its
            // errors go to the same errorMsg.
            OutlinedButton({
                try {
                    ReceiptPdf.share(context, inv, paper, bn)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    errorMsg.value = e.userText()
                }
            }, Modifier.heightIn(min = 48.dp), content = PrinterSetupSlot15)
        }
        ErrorText(errorMsg.value)
    }
    // Dismissing the sheet only clears showHow; the rows also clear it before they act.
    if (showHow.value) ModalBottomSheet({ showHow.value = false }) {
        PrintHowSheetContent(context, inv, paper, bn, showHow, showSetup, errorMsg).run { invoke() }
    }
    if (showSetup.value) PrinterSetupDialog { showSetup.value = false }
}
