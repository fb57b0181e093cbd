/*
 * Shows one business's day-end figures, opened from a button as a full-screen dialog that holds a
 * seven-day picker and the picked day's summary. The screen keeps the picked day offset, the
 * loaded summary, an error text and a retry counter. A LaunchedEffect keyed on kind, business,
 * day, InvoiceNav's change stamp and the retry counter fetches one DayEndSummary through
 * DayEndApi. The body then shows nothing while loading, the summary once loaded, or a retry button
 * after a failure. DayEndContent lays the summary out as cards built from DayCard, MoneyBar and
 * DayLine rows, and a CSV export entry point and a money formatter sit alongside.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.shop.stock.NostockCard
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The day-end summary: totals, money received split by way paid, the day's
 * voids, who issued the receipts, large discounts, sales below the item
 * price, stock losses and online deliveries. See [DayEndApi].
 */

/**
 * A full-width outlined button that opens the day-end summary as a
 * full-screen dialog.
 */
@Composable
fun DayEndButton(kind: String, bizId: String) {
    // Held with remember rather than rememberSaveable, so the open flag does not survive
    // recreation of the activity.
    val openState = remember { mutableStateOf(false) }
    OutlinedButton(
        onClick = { openState.value = true },
        modifier = Modifier.fillMaxWidth().testTag("day_end_open")
    ) { Text(tr("Day-end summary", "দিনের শেষ বিবরণ")) }
    // The dialog is in the composition only while the flag is true, and dismissing it resets the
    // flag. This removes the dialog along with the screen state it remembered, so reopening starts
    // again on today.
    if (openState.value) {
        DayEndDialog(kind, bizId, onDismiss = { openState.value = false })
    }
}

/**
 * The day-end summary in its full-screen shell: a title bar with a back
 * action above the scrolling summary.
 */
@Composable
fun DayEndDialog(kind: String, bizId: String, onDismiss: () -> Unit) {
    FullScreenDialog(onDismiss = onDismiss) {
        Column(
            modifier = Modifier.fillMaxSize().testTagsAsIds(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title joins the day-end label with the label InvoiceKinds gives for this kind.
            BackTopBar(tr("Day-end", "দিনের শেষ") + " · " + InvoiceKinds.label(kind), onDismiss)
            // Padding is applied after verticalScroll, so it sits inside the scrolled content and
            // scrolls with it.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
            ) {
                DayEndScreen(kind, bizId)
            }
        }
    }
}

/**
 * A day picker over today and the six days before it, with the picked
 * day's summary below it. [initial] is shown for today without a fetch
 * until the day, the invoice change stamp or a retry moves.
 */
@Composable
fun DayEndScreen(
    kind: String,
    bizId: String,
    initial: DayEndSummary? = null
) {
    // Days back from today: 0 is today and 6 is the oldest chip. It is saveable so the picked day
    // survives recreation.
    var back by rememberSaveable { mutableIntStateOf(0) }
    // Seeded from initial. It is plain remember, so after recreation it is seeded from initial
    // again.
    var summary by remember { mutableStateOf(initial) }
    var error by remember { mutableStateOf<String?>(null) }
    // A manual retry after a failed load.
    var refreshTick by remember { mutableIntStateOf(0) }
    // Any change posted through InvoiceNav re-pulls the figures.
    val stamp = InvoiceNav.changed.intValue

    // A change in any key cancels the running fetch and starts a new one, so only the latest day's
    // result is written.
    LaunchedEffect(kind, bizId, back, stamp, refreshTick) {
        // Skips the fetch only while an initial summary exists and the day offset, stamp and retry
        // counter are all still zero; in that case summary keeps the initial value.
        if (initial != null && back == 0 && stamp == 0 && refreshTick == 0) return@LaunchedEffect
        // Clearing both puts the body into its loading branch and drops a previous day's error
        // before the new fetch.
        summary = null
        error = null
        try {
            summary = DayEndApi.summary(kind, bizId, DayEndApi.dayKey(back))
        } catch (e: Throwable) {
            // A plain cancellation, from a key change or leaving the composition, is rethrown so
            // the coroutine ends quietly. A TimeoutCancellationException is a subclass raised by
            // timeouts and is shown as an error like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = e.userText()
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().testTag("day_end"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Seven chips for offsets 0 to 6; tapping one changes back, which restarts the fetch.
            for (delta in 0..6) {
                FilterChip(
                    selected = back == delta,
                    onClick = { back = delta },
                    label = { Text(DayEndApi.dayLabel(delta)) },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("day_pick_$delta")
                )
            }
        }

        ErrorText(error)

        // A local copy lets the delegated var be smart-cast to non-null.
        val shown = summary
        // The order matters: a summary wins, then both null means a load is in flight, and only an
        // error with no summary offers a retry.
        when {
            shown != null -> DayEndContent(kind, shown) {
                // The cash count for the picked day.
                CashDayCard(kind, bizId, back)
            }
            // Still loading: nothing is shown.
            error == null -> {}
            else -> OutlinedButton(
                onClick = { refreshTick++ },
                modifier = Modifier.fillMaxWidth()
            ) { Text(tr("Retry", "আবার চেষ্টা")) }
        }
    }
}

/**
 * The body of one day's summary. [extra] sits right below the total card;
 * [stockMode] shows the day's out-of-stock card.
 */
@Composable
fun DayEndContent(
    kind: String,
    d: DayEndSummary,
    stockMode: Boolean = kind == "pharmacy" && invOn("stock_mode"),
    extra: @Composable () -> Unit = {}
) {
    val cs = MaterialTheme.colorScheme
    val bn = isBangla()
    // Same result as the top-level tk, with bn captured once for every card.
    fun tk(v: Double): String = InvoiceText.money(v, bn)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
    // An empty day still shows extra, so the cash count card stays reachable on days without
    // receipts.
    if (d.empty) {
        SmallNote(tr("No receipts on this day.", "এই দিনে কোনো রসিদ নেই।"))
        extra()
    } else {
        Card(
            modifier = Modifier.testTag("day_total"),
            colors = CardDefaults.cardColors(containerColor = cs.primaryContainer)
        ) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                val own = DayEndApi.totalLabel(kind)
                Text(own, style = MaterialTheme.typography.labelLarge,
                    color = cs.onPrimaryContainer)
                Text(tk(d.total), style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onPrimaryContainer)
                // For example, 12 receipts with 2 voids reads "12 receipt(s) · 2 void"; the void
                // part is absent when there are none.
                val rx = tr("${d.receipts} receipt(s)", "${num(d.receipts)}টা রসিদ")
                val vo = if (d.voids.isEmpty()) "" else {
                    tr(" · ${d.voids.size} void", " · বাতিল ${num(d.voids.size)}টা")
                }
                Text(rx + vo, style = MaterialTheme.typography.bodySmall,
                    color = cs.onPrimaryContainer)
                // Advances received earlier and taken into this day's receipts.
                if (d.advancesInCount > 0) Text(
                    tr("Advance taken into the visit's receipt (received earlier): ",
                        "ভিজিটের রসিদে নেওয়া অগ্রিম (আগে পাওয়া): ") + tk(d.advancesInTotal)
                        + tr(" · ${d.advancesInCount}", " · ${num(d.advancesInCount)}টা"),
                    modifier = Modifier.testTag("day_advances_in"),
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onPrimaryContainer)
            }
        }
        extra()

        // Money received, one bar per way paid, each filled against the
        // day's largest way.
        DayCard(tr("Money received that day", "সেই দিন পাওয়া টাকা"), R.drawable.ic_wallet,
            testTag = "day_money") {
            val received = d.received
            // Bars are scaled against the largest of the four ways. If all four are zero or below,
            // 1.0 is used to avoid dividing by zero. With cash 300, mobile 600 and card and other
            // 0, the divisor is 600, cash fills 0.5 and mobile fills 1.0.
            val methodMax = listOf(received.cash, received.mfs,
                received.card, received.other).maxOrNull()?.takeIf { it > 0.0 } ?: 1.0
            // Cash and mobile banking bars are always drawn; card and other bars appear only when
            // above zero.
            MoneyBar(InvoiceKinds.method("cash"), tk(received.cash),
                received.cash / methodMax, cs.primary, "day_cash")
            // Names each mobile wallet with a positive amount. With neither, the string is empty
            // and MoneyBar draws no sub line.
            val mfsSplit = listOfNotNull(
                received.bkash.takeIf { it > 0.0 }?.let { "${InvoiceKinds.method("bkash")} ${tk(it)}" },
                received.nagad.takeIf { it > 0.0 }?.let { "${InvoiceKinds.method("nagad")} ${tk(it)}" }
            ).joinToString(" · ")
            MoneyBar(tr("Mobile banking", "মোবাইল ব্যাংকিং"), tk(received.mfs),
                received.mfs / methodMax, cs.tertiary, "day_mfs", mfsSplit)
            if (received.card > 0.0) MoneyBar(InvoiceKinds.method("card"), tk(received.card),
                received.card / methodMax, cs.secondary, "day_card")
            if (received.other > 0.0) MoneyBar(InvoiceKinds.method("other"), tk(received.other),
                received.other / methodMax, cs.outline, "day_other")
            HorizontalDivider()
            DayLine(tr("Received", "পাওয়া"), tk(received.total), testTag = "day_paid")
            // Amounts of 0.004 or less count as zero, so floating-point residue below two decimals
            // shows no line. The net line appears only together with the refund line.
            if (d.refunded.total > 0.004) {
                DayLine(tr("Given back", "ফেরত দেওয়া"),
                    tk(d.refunded.total), true, "day_refunds")
                DayLine(tr("Money in hand", "হাতে এল"), tk(d.net), false, "day_net")
            }
            // The receipt count suffix is added only when dueCount is positive, so a due amount
            // with a zero count shows the amount alone.
            if (d.dueAmount > 0.004) {
                val dueLabel = tr("Still due on this day's receipts", "এই দিনের রসিদে এখনো বাকি")
                val dueText = tk(d.dueAmount) +
                    if (d.dueCount > 0) {
                        tr(" · ${d.dueCount} receipt(s)", " · ${num(d.dueCount)}টা রসিদ")
                    } else ""
                DayLine(dueLabel, dueText, true, "day_due")
            }
            SmallNote(tr(
                "Money counts on the day it came in or went back, whenever the receipt was made.",
                "টাকা যে দিন এসেছে বা ফেরত গেছে সেই দিনে ধরা — রসিদ যে দিনেরই হোক।"))
        }

        // The out-of-stock card needs both stock mode and a non-null nostock.
        if (stockMode) d.nostock?.let { ns ->
            NostockCard(ns, "day_nostock")
        }

        // The voids card is always drawn, with a count of 0 when empty. The warning tint applies
        // only when there are voids.
        DayCard(tr("Voided", "বাতিল"), R.drawable.ic_warning, d.voids.size,
            d.voids.isNotEmpty(), "day_voids") {
            d.voids.forEach { v ->
                DayLine("${v.no} · " + InvoiceKinds.voidReason(v.reason, kind), tk(v.total), false, null)
            }
        }

        // The per-person card appears only with two or more issuers.
        if (d.byIssuer.size > 1) {
            DayCard(tr("By person", "কে কতটা"), R.drawable.ic_group_round, testTag = "day_by_issuer") {
                for (isu in d.byIssuer) {
                    // A blank name shows as a dash so the row never starts with an empty label.
                    val who = isu.name.ifBlank { "—" }
                    val rx = who + " · " + tr("${isu.receipts}", "${num(isu.receipts)}টা")
                    val vo = if (isu.voids > 0) {
                        tr(" · ${isu.voids} void", " · বাতিল ${num(isu.voids)}")
                    } else ""
                    DayLine(rx, tk(isu.received) + vo)
                }
            }
        }

        if (d.bigDiscounts.isNotEmpty()) {
            DayCard(tr("Discounts above 10%", "১০%-এর বেশি ছাড়"), R.drawable.ic_info, d.bigDiscounts.size,
                testTag = "day_big_disc") {
                for (bd in d.bigDiscounts) {
                    DayLine("${bd.no} · ${num(bd.pct)}%",
                        "${tk(bd.discount)} / ${tk(bd.total)}")
                }
            }
        }

        if (d.belowPrice.isNotEmpty()) {
            DayCard(tr("Sold below the item price", "দামের চেয়ে কমে বিক্রি"), R.drawable.ic_warning, d.belowPrice.size, true, "day_below") {
                // Each row's amount is quantity times the item price, rounded by r2. For example,
                // 3 at 12.5 shows 37.5.
                for (bp in d.belowPrice) DayLine("${bp.name} · ${bp.no}", tk(InvoiceText.r2(bp.qty * bp.price)), true, null)
            }
        }

        // A null list hides the card. An empty list still shows it, with "None" and no warning
        // tint.
        d.shortAtCount?.let { items ->
            DayCard(tr("Short at count (at cost)", "গণনায় কম (কেনা দামে)"), R.drawable.ic_warning, items.size,
                items.isNotEmpty(), "day_short") {
                if (items.isEmpty()) {
                    SmallNote(tr("None", "নেই"))
                } else {
                    DayLine(tr("Loss", "ক্ষতি"), tk(d.shortLoss), true)
                    for (c in items) DayLine(
                        c.name + " × " + InvoiceText.qty(c.qty, bn), tk(c.loss)
                    )
                }
            }
        }

        // Shown only when at least one delivery was counted; the row gives deliveryNet.
        if (d.deliveryCount > 0) DayCard(
            tr("Online orders delivered", "অনলাইন অর্ডারের ডেলিভারি"),
            R.drawable.ic_wallet, d.deliveryCount, testTag = "day_delivery"
        ) {
            DayLine(tr("Sold", "বিক্রি"), tk(d.deliveryNet))
        }

        // Stock written off as damaged or expired; null hides the card.
        d.writeOffs?.let { items ->
            DayCard(
                tr("Damaged / expired (loss)", "নষ্ট / মেয়াদ শেষে ক্ষতি"), R.drawable.ic_delete,
                items.size, items.isNotEmpty(), "day_writeoffs"
            ) {
                if (items.isEmpty()) {
                    SmallNote(tr("None", "নেই"))
                } else {
                    DayLine(tr("Loss", "ক্ষতি"), tk(d.writeOffLoss), true)
                    for (w in items) {
                        // The reason text (only when the reason is non-blank) and the note are
                        // joined with a dot, dropping blank parts. When both are blank, the row
                        // has no dash suffix.
                        val detail = listOf(
                            if (w.reason.isNotBlank()) ShopStock.reasonText(w.reason) else "",
                            w.note
                        )
                            .filter { it.isNotBlank() }.joinToString(" · ")
                        DayLine(
                            w.name + " × " + InvoiceText.qty(w.qty, bn) +
                                (if (detail.isNotBlank()) " — $detail" else ""),
                            tk(w.loss)
                        )
                    }
                }
            }
        }

        // Sits inside the non-empty branch, so an empty day ends without this note.
        Text(DayEndApi.finalNote(), Modifier.testTag("day_final"), color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
    }
    }
}

/** A summary card: accent icon, title and optional count, then the rows. */
@Composable
private fun DayCard(
    title: String,
    icon: Int,
    count: Int? = null,
    warn: Boolean = false,
    testTag: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // A warning card uses the error container at 35% alpha and also turns the icon and count red;
    // other cards use the low surface container with primary icons.
    val bg = if (warn) cs.errorContainer.copy(alpha = 0.35f) else cs.surfaceContainerLow
    Card(
        modifier = if (testTag != null) Modifier.testTag(testTag) else Modifier,
        colors = CardDefaults.cardColors(containerColor = bg)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(icon, null, Modifier.size(20.dp), tint = if (warn) cs.error else cs.primary)
                Spacer(Modifier.width(8.dp))
                // The weighted title takes the spare width, which pushes the count to the row's
                // end.
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold)
                if (count != null) Text(num(count),
                    color = if (warn) cs.error else cs.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge)
            }
            content()
        }
    }
}

/** One drawn bar of the money-received breakdown: label and amount above a
 *  strip filled to the given share. */
@Composable
private fun MoneyBar(
    title: String,
    value: String,
    fraction: Double,
    tint: Color,
    tag: String,
    sub: String = ""
) {
    val cs = MaterialTheme.colorScheme
    Column(modifier = Modifier.testTag(tag), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        }
        // Fixed-height track: the fill is clamped to a sliver so a small
        // share still shows.
        Box(
            modifier = Modifier.fillMaxWidth().height(8.dp)
                .background(cs.surfaceVariant, RoundedCornerShape(4.dp))
        ) {
            // A fraction of zero or below draws no fill. A positive one is clamped to between 2%
            // and 100% of the width, so 0.005 still shows a 2% sliver and values over 1 fill the
            // track.
            if (fraction > 0.0) Box(
                modifier = Modifier.fillMaxWidth(fraction.toFloat().coerceIn(0.02f, 1f))
                    .fillMaxHeight()
                    .background(tint, RoundedCornerShape(4.dp))
            )
        }
        if (sub.isNotBlank()) Text(sub, color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
    }
}

/** One `label … value` row; [loss] paints the value in the error red. */
@Composable
internal fun DayLine(label: String, value: String, loss: Boolean = false, testTag: String? = null) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = if (testTag != null) Modifier.testTag(testTag) else Modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted label takes the spare width, so every value lines up at the right edge.
        Text(label, Modifier.weight(1f), color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.width(8.dp))
        Text(value, color = if (loss) cs.error else cs.onSurface,
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Receipts CSV export card with a month picker over the current month and
 * the two before it.
 */
@Composable
fun ReceiptsCsvExport(kind: String, bizId: String) {
    // Holds the current month and the two before it, from offsets 0, -1 and -2. remember has no
    // keys, so the list is built once while this stays composed and does not move if the month
    // changes meanwhile.
    val months = remember { (0 downTo -2).map { InvoiceMonths.shift(InvoiceMonths.current(), it) } }
    ReceiptsCsvExportContent(kind, bizId, months)
}

/** An amount in taka for the day-end cards, in Bangla digits when [bn]. */
internal fun tk(bn: Boolean, v: Double): String = InvoiceText.money(v, bn)
