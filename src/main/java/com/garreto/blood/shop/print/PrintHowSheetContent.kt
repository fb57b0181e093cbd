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
    /**
     * Declared on ColumnScope, so it can only be called inside a column scope, such as the sheet
     * body.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The test tags on this column and on each row let UI tests find the sheet and its two
        // choices.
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
            // One click hides this sheet and opens the setup sheet.
            SheetRow(
                tr("Set up a Bluetooth printer", "ব্লুটুথ প্রিন্টার ঠিক করুন"),
                tr("Small receipt printer (58 / 80 mm) — once, then one tap", "ছোট রসিদের প্রিন্টার (৫৮ / ৮০ মিমি) — একবার, তারপর এক চাপেই"),
                R.drawable.ic_print, "receipt_how_bt",
            ) { showHow.value = false; showSetup.value = true }
            // phonePrint receives errorMsg, so a failure can still be reported after this sheet
            // has been hidden.
            SheetRow(
                tr("Phone print", "ফোনের প্রিন্ট"),
                tr("Wi-Fi printer, or save as PDF", "Wi-Fi প্রিন্টার, বা PDF হিসেবে সেভ"),
                R.drawable.ic_list_alt, "receipt_how_phone",
            ) { showHow.value = false; phonePrint(errorMsg, context, inv, paper, bn) }
        }
    }
}
