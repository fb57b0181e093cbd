/*
 * Builds the column content for finishing a home booking. It shows a title and, when receiptsOn is
 * true, the booking's lines, a discount input and a totals box. It then shows an amount-taken
 * input, payment method chips, error text and a submit button. All editable state arrives as
 * caller-owned MutableState holders: the discount and amount fields write into disc and takenText,
 * and err and busy are read here. The button passes those holders with booking, scope and context
 * to sendDone, so it works with whatever values they hold at press time.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HomeDoneScreenContent(again: Boolean, receiptsOn: Boolean, booking: HomeBooking, lines: MutableState<List<Pair<String, String>>>, night: MutableState<String>, travel: MutableState<String>, disc: MutableState<String>, method: MutableState<String>, taken: String, scope: CoroutineScope, context: Context, onDone: () -> Unit, total: Long, paid: Long, rest: Long, takenText: MutableState<String>, err: MutableState<String?>, busy: MutableState<Boolean>): @Composable ColumnScope.() -> Unit {
    return (@Composable {
    // The again flag chooses the give-receipt title over the done title, and it chooses the note
    // at the bottom the same way.
    HomeTitle(if (again) HomeBookText.giveReceipt() else HomeBookText.doneTitle())
    if (receiptsOn) {
        HomeCard { HomeDoneScreenLines(booking, night, travel, lines) }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label all leftover row width, which keeps the 130 dp discount
            // input against the right edge.
            Text(HomeBookText.discount(), Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            HomeMoneyInput(disc.value, { disc.value = it }, HomeBookText.discount(), Modifier.width(130.dp), testTag = "home_disc")
        }
        HomeBox(Modifier.testTag("home_done_box")) {
            HomeDoneScreenTotals(total, paid, booking, rest)
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(HomeBookText.howMuch(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The field displays the taken argument but sends edits to takenText, so the visible text
        // changes only when the caller recomposes with a new taken.
        HomeMoneyInput(taken, { takenText.value = it }, HomeBookText.howMuch(), Modifier.fillMaxWidth(), testTag = "home_taken_input", autofocus = true, large = true)
    }
    // Method chips appear only with receipts, and FlowRow wraps them onto extra lines with 8 dp
    // gaps.
    if (receiptsOn) FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) { HomeDoneScreenMethods(method) }
    ErrorText(err.value)
    // The button is disabled whenever busy.value is true, which blocks repeated sendDone calls
    // while that flag stays set.
    Button({ sendDone(booking, receiptsOn, taken, scope, busy, lines, err, night, travel, disc, method, again, context, onDone) }, Modifier.fillMaxWidth().heightIn(48.dp).testTag("home_give_receipt"), !busy.value) { HomeDoneScreenButton(receiptsOn, busy) }
    if (receiptsOn) Text(if (again) HomeBookText.receiptAgainNote() else HomeBookText.receiptNote(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
})
}
