/*
 * Builds the pharmacy sales screen in Compose: a counter sale card, then, for staff with the
 * "accounts" capability, a card with today's and this week's net takings, followed by the sales
 * ledger. PharmacySalesLite loads both figures inside a LaunchedEffect and keeps them in
 * remembered state, which the card reads. It shows a dash for each figure until that figure
 * arrives. LiteCard and TwoFigures lay out that card. WebDetailLink opens a web page for a given
 * path.
 */
package com.garreto.blood.shop.sale

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Launch
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.ui.openUrl
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.pharmacy.BooksToday
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.work.StaffSession
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Shop books in one quiet card: today + this week.
// Lite = time + money only; no per-line arithmetic.
// Sources: PharmacyBooks.today + ShopBooksLite.week.
@Composable
fun PharmacySalesLite() {
    // Each state survives recomposition; null means the figure has not loaded yet.
    var today by remember { mutableStateOf<BooksToday?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var week by remember { mutableStateOf<WeekReport?>(null) }
    // The effect runs on first composition and restarts, cancelling any load in flight, whenever
    // either counter changes, e.g. refresh going from 3 to 4 reloads both figures.
    LaunchedEffect(PharmacyBooks.refresh.intValue, InvoiceNav.changed.intValue) {
        // cancellation propagates; a timeout is reported like any other failure
        try {
            // Wrapping the call in a Result lets a failure set errorMsg instead of crashing the
            // effect.
            Result.success(PharmacyBooks.today())
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so without the
            // second test a timeout would be rethrown rather than shown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
            .onSuccess { today = it; errorMsg = null }
            .onFailure { errorMsg = userText(it) }
        // The week load runs after the today load, even if that one failed. A week failure is
        // dropped silently: week keeps its previous value, and errorMsg is neither set nor
        // cleared.
        try {
            Result.success(ShopBooksLite.week())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }.onSuccess { week = it }
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ErrorText(errorMsg)
        LiteCard(tr("Sales", "বিক্রি")) {
            // Each value falls back to "—" independently, so a loaded today can sit beside an
            // unloaded week.
            TwoFigures(
                tr("Today", "আজ") to (today?.let { PharmacyBooks.taka(it.net) } ?: "—"),
                tr("This week", "এই সপ্তাহে") to (week?.let { PharmacyBooks.taka(it.net) } ?: "—"),
            )
            // The note appears only once today has loaded; the week part is appended only if week
            // has also loaded, giving e.g. "5 sales today · 31 this week".
            today?.let { t ->
                val w = week
                SmallNote(
                    tr("${t.sales} sales today", "আজ ${num(t.sales)}টা বিক্রি") +
                        (w?.let { " · " + tr("${it.sales} this week", "এই সপ্তাহে ${num(it.sales)}টা") } ?: ""),
                )
            }
        }
    }
}

/**
 * Wraps any content under a bold title in a padded, full-width card.
 */
@Composable
private fun LiteCard(title: String, content: @Composable () -> Unit) =
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            content()
        }
    }

@Composable
private fun TwoFigures(a: Pair<String, String>, b: Pair<String, String>) = Row(
    horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top,
) {
    // Both pairs get weight 1f, so the two figures split the row's width equally.
    listOf(a, b).forEach { (label, value) ->
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}

// Counter sale on top; the lite books and the sales ledger follow, in a readable-width
// column on two-pane screens.
@Composable
fun PharmacySalesTab(invPharmacy: Boolean) {
    val s = StaffSession
    // Kept as a lambda so the same content can be placed either inside the readable-width column
    // or directly in the outer column.
    val list: @Composable () -> Unit = {
        // both the lite books and the ledger are gated on the "accounts" capability
        if (s.can("accounts")) PharmacySalesLite()
        if (s.can("accounts")) PharmacySalesList(invPharmacy)
    }
    Column(Modifier.testTag("pharm_sales"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The counter sale card is not capability-gated and always comes first.
        CounterSaleCard(invPharmacy = invPharmacy)
        if (isTwoPane()) {
            Column(
                modifier = Modifier.readableWidth(false),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) { list() }
        } else {
            list()
        }
    }
}

@Composable
fun WebDetailLink(path: String, tag: String) {
    val ctx: Context = LocalContext.current
    // The path is appended verbatim to a fixed base address, so it must carry its own leading
    // slash.
    OutlinedButton({ openUrl(ctx, "https://books.example$path") }, Modifier.fillMaxWidth().testTag(tag)) {
        // The content description is null because the button text that follows already labels the
        // action.
        Icon(Icons.AutoMirrored.Filled.Launch, null)
        Spacer(Modifier.width(8.dp))
        Text(tr("Invoice, dues and the closing account", "ইনভয়েস, বাকি আর মেলানো হিসাব"))
    }
}
