/*
 * Renders the detail view of a finished home booking, plus a money breakdown and a chip picker
 * that other home screens can reuse. HomeEndedDetail shows the title, status tag, schedule, reason
 * and a card of contact and money rows, then either a receipt link or a print button. The print
 * button sets saveable state that overlays HomeDoneScreen. That screen's confirm path closes the
 * overlay and calls onOpen with "done" and the booking id. HomeMoneyRows lists HomeMoney lines
 * under a bold total, and HomePageChips draws one selectable chip per key.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.featureOn
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.work.phoneText

@Composable
private fun HomeEndedDetail(s: ColumnScope, booking: HomeBooking, onOpen: (String, String) -> Unit) {
    // Keyed on booking.id, so the overlay flag starts false again whenever a different booking is
    // shown, while still surviving configuration changes.
    var showRcpt by rememberSaveable(booking.id) { mutableStateOf(false) }
    val (tag, tagTone) = HomeBookText.proTag(booking)
    HomeTitle(booking.patientName)
    // The check-in widget is composed only while the "safety_checkin" feature is on.
    if (featureOn("safety_checkin")) SafetyOutNow(bookingId = booking.id)
    Row(verticalAlignment = Alignment.CenterVertically) {
        HomeTag(tag, tagTone)
        Spacer(Modifier.width(8.dp))
        Text(HomeWhen.date(booking.day) + " · " + HomeWhen.time(booking.time), fontSize = 15.sp)
    }
    // The reason line is omitted entirely when reasonText returns null.
    HomeBookText.reasonText(booking)?.let {
        Text(HomeBookText.reason(it), fontSize = 15.sp)
    }
    HomeCard(padding = 14.dp) {
        HomeField(HomeBookText.area(), booking.area)
        (booking.address)?.let { HomeField(HomeBookText.address(), it) }
        (booking.phone)?.let { HomeField(HomeBookText.phone(), phoneText(it)) }
        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
        HomeMoneyRows(booking)
        (booking.amountTaken)?.let {
            // Shown only when amountTaken is non-null, and it is converted to Double before
            // formatting.
            HomeLine(HomeBookText.takenLine(), HomeMoney.tk(it.toDouble()), bold = true, testTag = "home_taken")
        }
    }
    // An existing invoiceId wins: it gives a link to that receipt. Without one, the print button
    // appears only if canReceipt is true, and otherwise no receipt control is shown.
    val receipt = booking.invoiceId
    if (receipt != null) {
        // Remembered per receipt id, so recomposition reuses the same click lambda until the
        // invoice id changes.
        val openReceipt = remember(receipt) {
            {
                InvoiceNav.openId(receipt, patientOnly = true)
            }
        }
        TextButton(openReceipt, modifier = Modifier.heightIn(min = 48.dp).testTag("home_receipt")) {
            Text(HomeBookText.viewReceipt())
        }
    } else if (booking.canReceipt) {
        Button(
            { showRcpt = true }, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_receipt_again")
        ) { Text(HomeBookText.printReceipt()) }
    }
    if (showRcpt) {
        // Dismissing only hides the overlay. The trailing action hides it first and then calls
        // onOpen("done", booking.id).
        HomeDoneScreen(booking, { showRcpt = false }) {
            showRcpt = false
            onOpen("done", booking.id)
        }
    }
}

@Composable
internal fun HomeMoneyRows(booking: HomeBooking, maxLines: Int = 15) {
    val lines = HomeMoney.lines(booking)
    for ((label, amt) in lines)
        HomeLine(label, amt, maxLines = maxLines)
    // The total uses totalOrSum and gets the same maxLines as the item rows.
    HomeLine(HomeBookText.total(), HomeMoney.tk(booking.totalOrSum), bold = true, maxLines = maxLines, emphasis = true, testTag = "home_total")
    // The unpriced note appears under the total only when priced is false.
    if (!booking.priced) Text(
        HomeBookText.unpriced(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomePageChips(keys: List<String>, seg: String, label: (String) -> String, tagPrefix: String, dotKey: String? = null, onPick: (String) -> Unit) {
    val cs = MaterialTheme.colorScheme
    Surface(shape = RoundedCornerShape(12.dp), color = cs.surfaceContainerLow) {
        FlowRow(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for (k in keys) {
                // Matching ignores case, so seg "Today" selects key "today".
                val on = seg.equals(k, true)
                val bg = if (on) cs.primary else cs.primaryContainer
                val fg = if (on) cs.onPrimary else cs.onPrimaryContainer
                Surface(
                    shape = RoundedCornerShape(22.dp), color = bg, contentColor = fg,
                    modifier = Modifier.clickable { onPick(k) }.testTag("$tagPrefix$k")
                ) {
                    Text(
                        label(k),
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                        fontWeight = FontWeight.SemiBold, fontSize = 13.5.sp
                    )
                }
                // Marks the chip whose key is dotKey
                if (dotKey == k)
                    // The dot is its own FlowRow item after the chip, so it takes the 8dp gap and
                    // can wrap apart from it. A null dotKey never matches, so no dot is drawn.
                    Box(Modifier.size(8.dp).background(cs.error, CircleShape))
            }
        }
    }
}
