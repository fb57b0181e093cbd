/*
 * Builds the doctor's home-visit settings screens: a gate that switches between a summary card and
 * the edit form, a per-service fee editor, and a payment-mode editor with a full-screen editor for
 * sending numbers. Each editor keeps its fields in local Compose state, fetches from HomeBookApi
 * once unless preloaded data is passed in, and writes everything back in one save call. Load
 * effects rethrow ordinary coroutine cancellation but turn timeouts into on-screen errors with a
 * retry row. The small helpers at the end build the summary strings and row semantics used by
 * these screens.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.appointment.ChamberForm
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.pay.PaySettingsPanel
import com.garreto.blood.work.phoneText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.foundation.selection.toggleable
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun HomeCareSettingsPart(form: ChamberForm, formPart: @Composable ColumnScope.() -> Unit) {
    // Saved across configuration changes, so a rotation does not drop the user out of the form.
    // The state object itself is passed to the card content.
    val editing = rememberSaveable { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().testTag("home_settings"), verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The summary view needs all three: data loaded, home visits enabled, and the chamber able
        // to take them. If any is false, only the form is shown.
        val ready = form.loaded && form.home.enabled && form.homeCapable
        if (ready && !editing.value) {
            HomeCard { HomeCareCardContent(form, editing) }
            if (featureOn("home_fees")) HomeFeesSection()
        } else {
            // The back button appears only when a summary exists to return to. Without ready, the
            // form is the only view.
            if (ready) TextButton({ editing.value = false }, Modifier.heightIn(min = 48.dp).testTag("home_settings_back"), content = HomeSettingsPartsLambda1)
            formPart()
        }
    }
}

/**
 * Preloaded fees skip the first fetch. Later reloads, such as after a failed load, always fetch
 * from HomeBookApi.
 */
@Composable
fun HomeFeesSection(fees: HomeFees? = null) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val data = remember { mutableStateOf(fees) }
    val error = remember { mutableStateOf<String?>(null) }
    val reloadKey = remember { mutableIntStateOf(0) }
    // Each row becomes (row, ticked, amount text). A row is ticked if it has a fee. If no row has
    // any fee yet, a row is ticked when it is offered. Example: with fees [500, null offered],
    // only the first row is ticked. With [null offered, null not offered], the first row is
    // ticked.
    fun feeTicks(list: List<HomeFeeRow>) = list.map { Triple(it, it.fee != null || (list.all { r -> r.fee == null } && it.offered), homeAmountText(it.fee)) }
    val rows = remember { mutableStateOf(fees?.services?.let(::feeTicks) ?: emptyList()) }
    val night = remember { mutableStateOf(homeAmountText(fees?.night)) }
    val travel = remember { mutableStateOf(homeAmountText(fees?.travel)) }
    val saving = remember { mutableStateOf(false) }
    val feeError = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(reloadKey.intValue) {
        // The first run is skipped when data was passed in. Incrementing reloadKey runs the effect
        // again and forces a fetch.
        if (fees != null && reloadKey.intValue == 0) return@LaunchedEffect
        try {
            val loaded = HomeBookApi.feesGet(); data.value = loaded
            rows.value = feeTicks(loaded.services)
            night.value = homeAmountText(loaded.night)
            travel.value = homeAmountText(loaded.travel)
            error.value = null
        } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; error.value = userText(e) }
    }
    fun submit() {
        // Guards against a second tap while a save is in flight.
        if (saving.value) return
        val payload = rows.value.filter { it.second }
        // Only ticked rows are sent, and each must parse to an amount. One bad field blocks the
        // whole save, so the !! below cannot fail.
        if (payload.any { homeAmount(it.third) == null }) { feeError.value = HomeBookText.writeAmount(); return }
        saving.value = true; feeError.value = null
        scope.launch {
            try {
                // Night and travel amounts may be null when their fields are empty or unparsable.
                // They are not validated like the service rows.
                HomeBookApi.feesSet(HomeBookApi.feesBody(payload.map { it.first.service to homeAmount(it.third)!! }, homeAmount(night.value), homeAmount(travel.value)))
                // saving is cleared on both success and failure. The buzz is the only success
                // feedback.
                saving.value = false; submitHaptic(ctx)
            } catch (e: Throwable) { if (e is CancellationException) throw e; saving.value = false; feeError.value = userText(e) }
        }
    }
    Text(HomeSetText.feePerService(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    // With nothing loaded and no error yet, only the heading shows while the fetch runs. After a
    // failure, the retry row bumps reloadKey.
    if (data.value == null) { error.value?.let { LoadFailedRow(it, { reloadKey.intValue++ }) }; return }
    if (rows.value.isEmpty()) { EmptyState(R.drawable.ic_home_health, HomeSetText.feePerService(), modifier = Modifier.testTag("home_fees_empty")); return }
    HomeCard(Modifier.testTag("home_fees")) {
        rows.value.forEachIndexed { i, _ ->
            if (i > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            val offered = rows.value[i].second
            // The whole row toggles whether this fee is offered.
            Row(
                Modifier.fillMaxWidth().heightIn(min = 56.dp).rowSwitch(HomeBookText.feeLabel(rows.value[i].first), offered) {
                    // A new list is assigned rather than mutated in place, so the state change
                    // triggers recomposition.
                    rows.value = rows.value.toMutableList().also { r -> r[i] = r[i].copy(second = !offered) }
                }.padding(horizontal = 14.dp, vertical = 8.dp).testTag("home_fee_on_${rows.value[i].first.service}"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(HomeBookText.feeLabel(rows.value[i].first), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                // Ticked rows show the amount field. Unticked rows show a switch with no handler
                // of its own, because rowSwitch on the Row does the toggling.
                if (offered) HomeMoneyInput(rows.value[i].third, { t -> rows.value = rows.value.toMutableList().also { r -> r[i] = r[i].copy(third = t) } },
                    HomeBookText.feeLabel(rows.value[i].first), Modifier.width(120.dp), testTag = "home_fee_amt_${rows.value[i].first.service}")
                else Switch(offered, null, Modifier)
            }
        }
    }
    Text(HomeSetText.tickNote(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(HomeBookText.night(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            HomeMoneyInput(night.value, { night.value = it }, HomeBookText.night(), Modifier.fillMaxWidth(), testTag = "home_fee_night_set")
            Text(HomeSetText.nightHint(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(HomeBookText.travel(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            HomeMoneyInput(travel.value, { travel.value = it }, HomeBookText.travel(), Modifier.fillMaxWidth(), testTag = "home_fee_travel_set")
            Text(HomeSetText.perVisit(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    ErrorText(feeError.value)
    Button(::submit, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_fees_save"), enabled = !saving.value) { ButtonContent(saving.value, HomeSetText.save()) }
    Text(HomeSetText.feeNote(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomePayPart(pay: HomePay? = null, list: List<PayMethod>? = null, now: Long = System.currentTimeMillis()) {
    val scope = rememberCoroutineScope(); val ctx = LocalContext.current
    // A blank id means no signed-in user. The numbers list then stays empty and the editor cannot
    // open.
    val me = LoginGate.uid.value ?: ""
    val data = remember { mutableStateOf(pay) }
    val numbers = remember { mutableStateOf<List<PayMethod>?>(list) }
    val numbersError = remember { mutableStateOf<String?>(null) }
    val numbersReload = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val mode = remember { mutableStateOf<String?>(pay?.mode ?: "none") }
    val advance = remember { mutableStateOf(homeAmountText(pay?.advance)) }
    // Defaults of mode "none" and 6 refund hours apply only until data arrives.
    val refundHours = remember { mutableIntStateOf(pay?.refundHours ?: 6) }
    val editingNumbers = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val payError = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(reload.intValue, editingNumbers.value) {
        // Parsed as (preloaded and first run) or editor open. While the editor is open nothing
        // loads. Closing it changes the key and runs the effect again, unless data was preloaded
        // and no reload was requested.
        if (pay != null && reload.intValue == 0 || editingNumbers.value) return@LaunchedEffect
        try {
            val loaded = HomeBookApi.payGet(); data.value = loaded
            mode.value = loaded.mode; advance.value = homeAmountText(loaded.advance)
            refundHours.intValue = loaded.refundHours; error.value = null
        } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; error.value = userText(e) }
    }
    LaunchedEffect(reload.intValue, numbersReload.intValue, editingNumbers.value) {
        // Same gating as above, plus numbersReload. Reopening and closing the editor therefore
        // refreshes the numbers after edits.
        if (list != null && reload.intValue == 0 && numbersReload.intValue == 0 || editingNumbers.value) return@LaunchedEffect
        if (me.isBlank()) { numbers.value = emptyList(); return@LaunchedEffect }
        try { numbers.value = PayApi.methodsGet("home", me).methods; numbersError.value = null } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; numbersError.value = userText(e) }
    }
    Column(Modifier.fillMaxWidth().testTag("home_pay"), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        // This early return leaves only the Column. The editor dialog below can still show.
        if (data.value == null) { error.value?.let { LoadFailedRow(it, { reload.intValue++ }) }; return@Column }
        // The sending-numbers entry is a small card that opens the numbers editor.
        HomeCard(Modifier.testTag("home_pay_numbers")) {
            Row(Modifier.fillMaxWidth().heightIn(min = 60.dp).clickable(role = Role.Button) { editingNumbers.value = true }
                .padding(horizontal = 14.dp, vertical = 8.dp).testTag("home_numbers"), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(HomeSetText.numbers(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // A load error replaces the summary. Otherwise: no user shows nothing, null
                    // shows an ellipsis while loading, and an empty list also shows nothing.
                    numbersError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) } ?: run {
                        val methods = numbers.value
                        when {
                            me.isBlank() -> {}
                            methods == null -> Text("\u2026", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                            // Each method goes on its own line, capped at two lines with an
                            // ellipsis.
                            methods.isNotEmpty() -> Text(methods.joinToString("\n") { "${HomeSetText.methodBn(it.method)} ${phoneText(it.number)}" },
                                fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Text(HomeSetText.online(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        HomeRadioCard(HomeSetText.noneTitle(), HomeSetText.noneSub(), mode.value == "none", { mode.value = "none" }, "home_pay_none")
        HomeRadioCard(HomeSetText.advanceTitle(), HomeSetText.advanceSub(), mode.value == "advance", { mode.value = "advance" }, "home_pay_advance") {
            // The amount field appears only inside the advance card, but its value is kept when
            // another mode is picked.
            HomeMoneyInput(advance.value, { advance.value = it }, HomeSetText.advance(), Modifier.fillMaxWidth(), testTag = "home_pay_advance_set")
        }
        HomeRadioCard(HomeSetText.fullTitle(), HomeSetText.fullSub(), mode.value == "full", { mode.value = "full" }, "home_pay_full")
        if (mode.value != "none") {
            // The current value is appended so a stored non-preset value stays selectable.
            // Example: 12 gives [6, 24, 0, 12], while 24 gives [6, 24, 0].
            val hourOptions = (listOf(6, 24, 0) + refundHours.intValue).distinct()
            HomeSelect(HomeSetText.refund(), refundHours.intValue, hourOptions, { HomeSetText.refundHours(it) }, { refundHours.intValue = it }, testTag = "home_pay_refund")
            // The !! holds because the Column returned earlier when data was null.
            if (!data.value!!.numbersReady) Text(HomeSetText.notReady(), fontSize = 13.sp,
                modifier = Modifier.testTag("home_pay_not_ready"), color = homeTone("warn").first)
        }
        fun submit() {
            if (saving.value) return
            // An empty or unparsable advance maps to 0 and is rejected, as is any amount up to
            // zero. The check applies only in advance mode.
            if (mode.value == "advance" && (homeAmount(advance.value) ?: 0L) <= 0L) { payError.value = HomeBookText.writeAmount(); return }
            saving.value = true; payError.value = null
            scope.launch {
                try {
                    // The advance amount is sent whatever mode is chosen.
                    HomeBookApi.paySet(HomeBookApi.payBody(mode.value!!, homeAmount(advance.value), refundHours.intValue))
                    saving.value = false; submitHaptic(ctx)
                } catch (e: Throwable) { if (e is CancellationException) throw e; saving.value = false; payError.value = userText(e) }
            }
        }
        ErrorText(payError.value)
        Button(::submit, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_pay_save"), enabled = !saving.value) { ButtonContent(saving.value, HomeSetText.save()) }
    }
    // Sending-numbers editor as a full-screen page, opened from the numbers card.
    if (editingNumbers.value && me.isNotBlank()) {
        // Both the dismiss request and the back icon clear editingNumbers. That also restarts both
        // load effects.
        FullScreenDialog({ editingNumbers.value = false }, false) {
            Scaffold(topBar = {
                TopAppBar(title = { Text(HomeSetText.numbers()) },
                    navigationIcon = { IconButton({ editingNumbers.value = false }, Modifier.size(48.dp).testTag("home_numbers_back")) { AppIcon(R.drawable.ic_back, null) } }) }
            ) { pad -> Column(Modifier.padding(pad).padding(horizontal = 16.dp)) { PaySettingsPanel("home", me) } }
        }
    }
}

// A tappable settings row: title, optional subtitle and a chevron.
@Composable
internal fun HomeSetRow(title: String, subtitle: String, tag: String, onClick: () -> Unit) {
    // A minimum height rather than a fixed one, so the title and subtitle can grow.
    Row(Modifier.fillMaxWidth().heightIn(min = 60.dp).clickable(role = Role.Button, onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 8.dp).testTag(tag), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // A blank subtitle is left out entirely, not rendered as an empty line.
            if (subtitle.isNotBlank())
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
        AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// The picked upazilas, then their districts; with none picked, the radius and
// the base district.
fun homeAreaSummary(h: HomeVisitSettings): String {
    // Ids that Areas cannot resolve are dropped. If every id fails, the radius summary is used
    // instead.
    val areas = h.upazilaIds.mapNotNull(Areas::upazila)
    // Blank parts are filtered out, so a missing district leaves no trailing separator.
    if (areas.isEmpty()) return listOf(HomeSetText.within(h.radiusKm), Districts.label(h.baseDistrict)).filter { it.isNotBlank() }.joinToString(" · ")
    val names = areas.joinToString(", ") { it.label }
    // Districts are deduplicated. Two upazilas from one district give one district name, e.g. "A,
    // B · D".
    val districts = areas.map { Districts.label(it.district) }.distinct().joinToString(", ")
    return "$names · $districts"
}

// First 3 digits, a masked middle and the last 4 (`123••••4567`); shorter
// numbers are shown as their digits.
fun homeMasked(n: String): String {
    // Only digits are kept after phoneText formats the number, so spaces or a plus sign never
    // count toward the length.
    val digits = phoneText(n).filter { it.isDigit() }
    // Example: "01712345678" gives "017••••5678". Seven or fewer digits are returned unmasked.
    return if (digits.length < 8) digits else "${digits.take(3)}••••${digits.takeLast(4)}"
}

// One line per time slot with days. Three or more days that are all consecutive
// collapse to a range; otherwise the short day labels are listed. Hours only
// when both start and end are set.
fun homeTimesSummary(times: List<ChamberTime>): String = times.filter { it.days.isNotEmpty() }.joinToString("\n") { t ->
    val days = Weekdays.ORDER.filter(t.days::contains)
    val idx = days.map(Weekdays.ORDER::indexOf)
    // Only three or more days can form a range, so two adjacent days are still listed. Example:
    // indices 0,1,2 give "first – last", while 0,2,3 give a comma list.
    val dayPart = if (idx.size > 2 && idx.zipWithNext().all { (x, y) -> y == x + 1 }) "${HomeWhen.short(days.first())} – ${HomeWhen.short(days.last())}"
    else days.joinToString(", ", transform = HomeWhen::short)
    // A slot missing either end has no hours part, and then the line is just the days.
    val timePart = if (t.start.isNotBlank() && t.end.isNotBlank()) "${HomeWhen.time(t.start)} – ${HomeWhen.time(t.end)}" else ""
    listOf(dayPart, timePart).filter { it.isNotBlank() }.joinToString(" · ")
}

/** A short buzz that confirms a save. */
internal fun submitHaptic(ctx: Context) {
    // A device without the vibrator service returns silently, and the save still counts as done.
    val v = ctx.getSystemService(Vibrator::class.java) ?: return
    // A 30 ms one-shot at the default amplitude.
    if (v.hasVibrator()) v.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
}

/** The whole row switches [on] as one control named [label]. */
internal fun Modifier.rowSwitch(label: String, on: Boolean, onToggle: () -> Unit): Modifier =
    toggleable(value = on, role = Role.Switch, onValueChange = { onToggle() }).semantics { contentDescription = label }
