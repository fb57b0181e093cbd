/*
 * Compose screens for a patient's health packages. MyPackagesList splits the patient's package
 * sales into running and ended ones and shows each running one as a full or compact card. The Book
 * action on a full card opens ProviderDetailDialog, and confirming it calls onChanged.
 * ProposalCard sends the patient's answer to a package offer through PkgApi, then calls
 * PkgNav.bump and onAnswered. rememberPatientExtras reloads a shared PatientExtras whenever
 * PkgNav.changed, the pro key or the "pro_packages" flag changes. providerLine and PatientTabsRow
 * are small helpers that build a caption and a tab strip.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.community.Badges
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.appointment.ProviderDetailDialog
import com.garreto.blood.pay.PayNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

@Composable
fun MinePackageCompact(s: PkgSale, onOpen: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("pkg_mine_compact"),
        shape = RoundedCornerShape(14.dp),
        color = cs.surfaceContainerLowest,
        border = BorderStroke(1.dp, cs.surfaceVariant),
        onClick = onOpen,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Muted(providerLine(s.provider, s.forName))
            Text(s.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(PkgText.leftBig(s.left),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp))
            Text(PkgLogic.mineCompactLine(s),
                style = MaterialTheme.typography.bodyMedium, color = cs.onSurfaceVariant)
        }
    }
}

@Composable
fun MinePackageFull(
    s: PkgSale,
    bookings: List<Appointment>,
    onBook: () -> Unit,
) {
    // The scope belongs to this card. Any work launched through MinePackageFullContent is
    // cancelled when the card leaves the composition.
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The key is s.id, so this flag resets to collapsed when the card shows a different sale. It
    // also survives configuration changes for the same sale.
    val expanded = rememberSaveable(s.id) { mutableStateOf(false) }
    val today = PkgLogic.todayMs()
    // Earliest upcoming visit booked under this package.
    val next = bookings.filter { it.id in s.appointmentIds }
        .filter { PatientTabs.upcoming(it) && it.date >= today }
        .minOfOrNull { it.date }
    // A null due amount is passed on as 0.0, so the content never has to handle null.
    val due = s.due ?: 0.0
    PkgCard(modifier = Modifier.testTag("pkg_mine_full"), padding = 16) {
        // All state lives here and goes down to MinePackageFullLambda, which reads and writes this
        // card's busy, error and expanded flags.
        MinePackageFullLambda(s, next, due, onBook, expanded, scope, busy, errorMsg)
    }
}

/** Patient's package list: running packages first, ended ones below. */
@Composable
fun MyPackagesList(items: List<PkgSale>, bookings: List<Appointment>, onChanged: () -> Unit) {
    // Both filters read the same running flag, so every item lands in exactly one list.
    val active = items.filter { it.running }
    val ended = items.filter { !it.running }
    // The first running package shows in full; the rest stay compact until tapped.
    var openId by rememberSaveable { mutableStateOf<String?>(null) }
    val bookP = remember { mutableStateOf<Provider?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().testTag("pkg_mine"),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {
        ErrorText(err.value)
        active.forEachIndexed { i, s ->
            val isFull = i == 0 || openId == s.id
            if (isFull) MinePackageFull(s, bookings) {
                // The sale's provider is looked up among the providers of its type; the dialog opens
                // when it is found.
                scope.launch { bookSale(s, err, bookP) }
            }
            else MinePackageCompact(s) { openId = s.id }
        }
        if (ended.isNotEmpty()) {
            Text(PkgText.endedHead(), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 4.dp))
            ended.forEach { s ->
                PkgCard(modifier = Modifier.testTag("pkg_mine_ended"),
                    filled = true, padding = 14) {
                    Muted(providerLine(s.provider, s.forName))
                    Text(s.name, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge)
                    Text(PkgLogic.mineEndedLine(s),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // items is empty here only when both lists are empty, so the message replaces the whole
        // list.
        if (items.isEmpty()) Muted(PkgText.mineEmpty())
    }
    bookP.value?.let {
        // Dismissing or booking both clear bookP, which closes the dialog. Only booking
        // calls onChanged so the caller can refresh.
        ProviderDetailDialog(it, Profile(), onDismiss = { bookP.value = null },
            onBooked = { bookP.value = null; onChanged() })
    }
}

/** Tabs for the patient's visits; the packages tab shows only when [withPackages] is set. */
@Composable
fun PatientTabsRow(selected: String, withPackages: Boolean, onSelect: (String) -> Unit) {
    // listOfNotNull drops the null entry, so without withPackages only two tabs remain. The string
    // key, not the label, is what onSelect receives and what selected is compared to.
    val tabs = listOfNotNull(
        "upcoming" to PkgText.tabUpcoming(),
        "past" to PkgText.tabPast(),
        if (withPackages) "packages" to PkgText.tabPkgs() else null,
    )
    val scheme = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.testTag("patient_tabs"),
        shape = RoundedCornerShape(12.dp),
        color = scheme.surfaceContainerLow,
    ) {
        PatientTabsRowLambda(tabs, selected, scheme, onSelect)()
    }
}

/** A package proposal: agree (then open payment if one is requested) or ask for another option. */
@Composable
fun ProposalCard(p: Proposal, onAnswered: () -> Unit) {
    // busy holds "yes" or "other" for the request in flight and null when idle. Both buttons are
    // disabled while it is set, and only the pressed one shows loading.
    val busy = remember { mutableStateOf<String?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    PkgCard(modifier = Modifier.testTag("pkg_proposal"), selected = true, padding = 15) {
        with(ProposalCardContent(scheme, p, scope, context, onAnswered, busy, errorMsg)) { invoke() }
    }
}

/** Sends the patient's answer to proposal [p]. */
internal fun proposalCardAnswer(
    scope: CoroutineScope, busy: MutableState<String?>, errorMsg: MutableState<String?>,
    p: Proposal, context: Context, onAnswered: () -> Unit, yes: Boolean,
) {
        scope.launch {
            busy.value = if (yes) "yes" else "other"; errorMsg.value = null
            val result = try {
                Result.success(PkgApi.answer(p.id, yes))
            } catch (e: Throwable) {
                // A timeout is turned into a failure and shown as an error. Any other cancellation
                // is rethrown so the coroutine stops when its scope is cancelled, and busy is then
                // not reset.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { r ->
                val msg = if (yes) r.serial?.let { PkgText.agreed(it) } ?: PkgText.agreedPlain()
                else PkgText.askedOther()
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                // On agreement, open the payment request if one came back.
                if (yes) r.payRequestId?.let { PayNav.openId(it) }
                // The order is toast, then payment screen (agree only), then PkgNav.bump, then
                // onAnswered. On failure only errorMsg is set, and the card stays open for a
                // retry.
                PkgNav.bump()
                onAnswered()
            }.onFailure { errorMsg.value = it.userText() }
            busy.value = null
        }
}

/** Provider name, provider type and the patient it is for, joined with " · ". */
fun providerLine(provider: PkgProvider?, forName: String): String {
    // Type label precedence: typeLabel comes first. When the app is not in Bangla and typeLabelEn
    // is set, the English label is used instead. Next comes Badges.label of the raw type, and
    // otherwise nothing.
    val type = when {
        provider == null -> ""
        provider.typeLabel.isNotBlank() ->
            if (!isBangla() && provider.typeLabelEn.isNotBlank()) provider.typeLabelEn else provider.typeLabel
        provider.type.isNotBlank() -> Badges.label(provider.type)
        else -> ""
    }
    // Blank parts are dropped before joining, so no separators hang at the ends. For a provider
    // named X with only type set and a blank forName, the result is "X · " followed by
    // Badges.label(type). A null provider with a blank forName gives "".
    return listOf(
        provider?.name ?: "",
        type,
        if (forName.isNotBlank()) PkgText.forName(forName) else "",
    ).filter { it.isNotBlank() }.joinToString(" · ")
}

/** Keeps [PatientExtras] loaded; reloads when [pro], a package change or the feature flag changes. */
@Composable
fun rememberPatientExtras(pro: Int): PatientExtras {
    // remember keeps one PatientExtras for the life of this call site, so callers keep the same
    // object while loads update it.
    val x = remember { PatientExtras() }
    // Reading changed through a delegate makes this composable recompose when its value changes.
    // The new value then becomes a new effect key.
    val nav by PkgNav.changed
    val on = featureOn("pro_packages")
    // When any key changes, the running load is cancelled and load runs again with the current
    // flag.
    LaunchedEffect(pro, nav, on) { x.load(on) }
    return x
}
