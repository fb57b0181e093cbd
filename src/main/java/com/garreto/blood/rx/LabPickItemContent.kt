/*
 * Builds the card for one lab option in the dialog's list, choosing a badge, price line, discount
 * and info rows from whether the option is suggested and priced and whether a lab is pinned. Info
 * rows whose text ends up blank are dropped. The send action is remembered per option, and its
 * label turns into an ellipsis while busy holds this lab's id; busy, sending and errorMsg are
 * shared with the rest of the dialog.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardAction
import com.garreto.blood.core.ui.CardStatus
import com.garreto.blood.core.ui.DirectoryCard
import com.garreto.blood.lab.LabOption
import com.garreto.blood.lab.LabPriceText
import kotlinx.coroutines.CoroutineScope

fun LabPickItemContent(
    items: List<LabOption>, only: Lab?, scope: CoroutineScope, rx: Rx, onSent: (String, Boolean) -> Unit,
    context: Context, busy: MutableState<String?>, chosen: SnapshotStateList<String>,
    sending: MutableState<LabOption?>, errorMsg: MutableState<String?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val option = items[i]
    val lab = option.lab
    val closed = lab.extras.openNow == false
    val badge = when {
        // A suggested lab keeps the suggested badge even when closed, so its closed state is shown
        // as a warning row instead.
        option.suggested -> CardStatus(tr("Suggested", "প্রস্তাবিত"), true)
        closed -> CardStatus(tr("Closed now", "এখন বন্ধ"), false)
        else -> null
    }
    val warns = if (closed && option.suggested) listOf(tr("Closed now", "এখন বন্ধ")) else emptyList()
    val price = when {
        // With a pinned lab the card shows what this lab covers and a breakdown row; otherwise it
        // shows a coverage estimate, a discount line and any missing tests. A null have counts as
        // 0.
        !option.priced -> LabPriceText.noPrice()
        only != null -> LabPriceText.here(option.have ?: 0, option.total, option.missing)
        else -> LabPriceText.coverEstimate(option.have ?: 0, option.total, option.estimate)
    }
    val disc = if (option.priced && only == null) LabPriceText.discount(option.discountPct).ifBlank { null } else null
    DirectoryCard(
        title = lab.name, icon = R.drawable.ic_local_hospital, status = badge,
        subtitle = price, meta = disc,
        contacts = warns.map { R.drawable.ic_warning to it } + listOf(
            R.drawable.ic_payments to (if (option.priced && only != null)
                LabPriceText.breakdown(option.subtotal, option.discountPct, option.estimate) else ""),
            R.drawable.ic_warning to (if (option.priced && only == null && option.missing.isNotEmpty())
                tr("Not here: ", "\u098f\u0996\u09be\u09a8\u09c7 \u09b9\u09af\u09bc \u09a8\u09be: ") + option.missing.joinToString(", ") else ""),
            R.drawable.ic_schedule to (if (option.tat.isNotBlank())
                tr("Report: ", "রিপোর্ট: ") + option.tat else ""),
            R.drawable.ic_home_health to (if (lab.homeCollection) buildList {
                add(tr("Sample from home", "\u09ac\u09be\u09b8\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be \u09a8\u09c7\u09af\u09bc"))
                // The fee is truncated to a whole number, so 0.6 shows as free; a null fee adds
                // nothing and the line is just the home-sample text.
                option.homeFee?.toInt()?.let { add(if (it == 0) tr("free", "ফ্রি") else LabPriceText.taka(it)) }
            }.filter { it.isNotBlank() }.joinToString(" · ") else ""),
            R.drawable.ic_location_on to lab.address,
        ).filter { it.second.isNotBlank() },
        navAction = CardAction(
            if (busy.value == lab.id) "…" else tr("Send tests", "পরীক্ষা পাঠান"),
            R.drawable.ic_send,
            remember(scope, rx, onSent, option) { RxActivitySectionKtLabPickDialog331114(option, chosen, scope, busy, sending, errorMsg, rx, onSent) },
        ),
        editAction = CardAction(
            tr("Call", "ফোন"), R.drawable.ic_call,
            remember(context, lab) { RxActivitySectionKtLabPickDialog331115(context, lab) },
        ),
    )
}
