/*
 * Draws the footer under the purchase lines: a bold total when any line is ready, a warning and
 * error text, and a Save button, then the heading and error text for past purchases. All inputs
 * come from the caller as plain values or shared Compose states, and the footer itself only reads
 * them. When Save is pressed, it passes those states to PurchaseContentSave together with the
 * ready lines and the bad, paidBad and due flags.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.work.PrimaryAction
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the footer needs so it can be invoked as a lazy-list item.
 */
private class PurchaseItemsFooter(
    private val ready: List<PurchaseLineIn>,
    private val bad: Boolean,
    private val cs: ColorScheme,
    private val paidBad: Boolean,
    private val due: Boolean,
    private val scope: CoroutineScope,
    private val today: String,
    private val addDue: AddDueAction,
    private val add: AddPurchaseAction,
    private val context: Context,
    private val lines: MutableState<List<BuyLine>>,
    private val errorMsg: MutableState<String?>,
    private val supplier: MutableState<String>,
    private val supplierErr: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val day: MutableState<String>,
    private val paidNow: MutableState<Boolean>,
    private val keepDue: MutableState<String?>,
    private val reload: MutableIntState,
    private val listErr: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The total row is hidden while no line is ready.
            if (ready.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr("Total", "মোট"),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // BuyMath.total receives all of lines.value, not just the ready lines.
                    // PharmacyBooks.taka formats the result, and the buy_total tag lets tests find
                    // it.
                    Text(PharmacyBooks.taka(BuyMath.total(lines.value)), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("buy_total"))
                }
            }
            // Shown whenever the caller flags a bad number, in the theme's error colour.
            if (bad) Text(tr("Check the numbers", "সংখ্যাগুলো দেখে নিন"), style = MaterialTheme.typography.bodySmall, color = cs.error)
            ErrorText(errorMsg.value)
            // Save appears once any line exists. It stays disabled until at least one line is
            // ready and neither bad nor paidBad is set, and its busy flag mirrors the shared busy
            // state.
            if (lines.value.isNotEmpty()) PrimaryAction(
                tr("Save", "সেভ করুন"), R.drawable.ic_check_circle,
                { PurchaseContentSave(ready, bad, paidBad, due, scope, supplier, supplierErr, today, busy, errorMsg, day, addDue, add, paidNow, context, lines, keepDue, reload) },
                Modifier.fillMaxWidth().testTag("buy_save"),
                enabled = ready.isNotEmpty() && !bad && !paidBad, busy = busy.value,
            )
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // Heading for earlier purchases, with listErr shown below it.
            Text(tr("Bought before", "আগের কেনা"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            ErrorText(listErr.value)
        }
    }
}
