package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.DateChip
import com.garreto.blood.work.SectionBackRow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * GivePackage - pick a type and how it is paid.
 * Gate: active types only; no types -> assign is blocked at UI.
 */

@Composable
internal fun GivePackageBody(
    doctorUid: String?, owner: Boolean, onlineOk: Boolean,
    target: GiveTarget, onClose: () -> Unit,
    onMakeType: (() -> Unit)?, onDone: (Any?) -> Unit,
    todayMs: Long = PkgLogic.todayMs()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // all types, then keep only active
    var types by remember { mutableStateOf<List<PkgType>?>(null) }
    // load error, retry via refresh tick
    var loadError by remember { mutableStateOf<String?>(null) }
    var refresh by remember { mutableIntStateOf(0) }
    // Keyed on refresh only, so bumping it reruns the load; a later change of doctorUid does not
    // reload on its own.
    LaunchedEffect(refresh) {
        val result = try {
            Result.success(PkgApi.types(doctorUid))
        } catch (e: Throwable) {
            // real cancellation propagates, timeouts are reported as load errors
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On failure the previous list is kept, so a failed reload after a good one leaves the old
        // types on screen. The error row only shows while no list has loaded yet.
        result
            .onSuccess { types = it.first.filter { t -> t.active }; loadError = null }
            .onFailure { loadError = userText(it) }
    }
    // selected t may be gone on reload, fall back to first
    var selected by remember { mutableStateOf<String?>(null) }
    // selected is never rewritten here, so if the chosen id comes back on a later reload it is
    // picked again.
    val cur = types?.firstOrNull { it.id == selected } ?: types?.firstOrNull()
    // use a session on the target date, on by default
    var use by remember { mutableStateOf(true) }
    // pay through the account instead of at the desk
    var noDeskPay by remember { mutableStateOf(false) }
    // default pay method = cash
    var method by remember { mutableStateOf("cash") }
    // type default price
    var amount by remember(cur?.id) {
        // Keyed on the type id, so switching type resets the amount to that type's price and drops
        // any edit. Whole prices lose the decimal part, e.g. 1500.0 gives "1500" and 12.5 gives
        // "12.5". With no type the field is empty.
        mutableStateOf(cur?.let { num(if (it.price == kotlin.math.floor(it.price)) it.price.toLong().toString() else it.price.toString()) } ?: "")
    }
    var amountError by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Exact millisecond equality, so target.date must be on the same scale as todayMs for the
    // "today" wording to show.
    val today = todayMs == target.date
    // Account payment needs all three: online, an account on the target, and an appointment to
    // attach to.
    val canAccount = onlineOk && target.account && target.appointmentId != null
    fun submit() {
        // No desk payments are built when paying through the account. A null from deskPayments
        // with desk pay selected means the amount was rejected.
        val payments = if (noDeskPay) null else PkgLogic.deskPayments(amount, cur?.price ?: 0.0, method)
        if (!noDeskPay && payments == null) { amountError = true; return }
        // cur is non-null here because the submit button is only composed inside the cur != null
        // branch.
        scope.launch { submitGive(busy, error, doctorUid, cur!!, target, payments, noDeskPay, use, context, onDone) }
    }
    val scroll = rememberScrollState()
    Column(
        Modifier.fillMaxSize().verticalScroll(scroll).padding(horizontal = 16.dp, vertical = 14.dp).testTag("pkg_give"),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            SectionBackRow(GiveText.backWord(target.from), onClose, "pkg_give_back")
            Text(PkgText.give(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        PkgCard(padding = 12.dp, spacing = 0.dp) {
            Text(target.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Muted(GiveText.who(target, todayMs))
        }
        Text(PkgText.whichPkg(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
        when {
            // A null list with no error means the load is still running, so nothing is drawn.
            types == null && loadError != null -> LoadFailedRow(loadError!!, { refresh++ })
            types == null -> Unit
            types!!.isEmpty() -> {
                Text(
                    PkgText.noTypes(),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.testTag("pkg_give_none")
                )
                // The shortcut to create a type shows only to an owner, and only when a handler is
                // given.
                if (owner && onMakeType != null) {
                    LineButton(PkgText.makeType(), onMakeType, Modifier.fillMaxWidth().testTag("pkg_give_make"))
                }
            }
            else -> types!!.forEach { t ->
                val selectedType = t.id == cur?.id
                // The whole row takes the click; the radio has no handler of its own, so the row
                // stays a single radio target.
                PkgCard(selected = selectedType, padding = 12.dp) {
                    Row(Modifier.fillMaxWidth()
                        .selectable(selected = selectedType, onClick = { selected = t.id }, role = Role.RadioButton)
                        .heightIn(min = 48.dp)
                        .testTag("pkg_give_row_${t.id}"),
                        verticalAlignment = Alignment.Top) {
                        RadioButton(selected = selectedType, onClick = null)
                        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // The price part is left out when the price is zero or below.
                            Text(PkgText.sessions(t.sessions) + if (t.price > 0) " - " + PkgText.money(t.price, t.label) else "", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                            Muted(PkgText.valid(t.validDays))
                            // The dose hint shows only when the type has dose times.
                            if (t.doseTimes > 0) Muted(PkgText.doseHint(t.doseTimes, t.gapDays))
                        }
                    }
                }
            }
        }
        if (cur != null) {
            Row(Modifier.fillMaxWidth().heightIn(min = 48.dp)
                .toggleable(value = use, onValueChange = { use = it }, role = Role.Checkbox)
                .testTag("pkg_give_use"),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Checkbox(checked = use, onCheckedChange = null)
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        if (today) PkgText.useToday() else PkgText.useOn(DateChip.label(target.date)),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Muted(if (today) PkgText.useTodayHint(cur.sessions) else PkgText.useOnHint(cur.sessions))
                }
            }
            Text(PkgText.money(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // Desk payment is the default because noDeskPay starts false.
            PkgCard(selected = !noDeskPay, padding = 12.dp, spacing = 12.dp) {
                Row(Modifier.fillMaxWidth().heightIn(min = 48.dp)
                    .selectable(selected = !noDeskPay, onClick = { noDeskPay = false }, role = Role.RadioButton)
                    .testTag("pkg_give_pay_desk"),
                    verticalAlignment = Alignment.Top) {
                    RadioButton(selected = !noDeskPay, onClick = null)
                    Text(PkgText.payMoney(), style = MaterialTheme.typography.bodyLarge)
                }
                // The amount and method are hidden while paying through the account, but their
                // values are kept for a switch back.
                if (!noDeskPay) {
                    Money(
                        amount, { amount = it; amountError = false },
                        PkgText.amountPays(), true, "pkg_give_money", amountError, PkgText.amountErr(),
                        Modifier.fillMaxWidth()
                    )
                    Text(PkgText.payHow(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    PayMethodPicker(method, { method = it }, "pkg_give")
                }
            }
            if (canAccount) {
                PkgCard(selected = noDeskPay, padding = 12.dp) {
                    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp)
                        .selectable(
                            selected = noDeskPay,
                            onClick = { noDeskPay = true },
                            role = Role.RadioButton
                        )
                        .testTag("pkg_give_pay_account"),
                        verticalAlignment = Alignment.Top) {
                        RadioButton(selected = noDeskPay, onClick = null)
                        Column(horizontalAlignment = Alignment.Start) {
                            Text(PkgText.payAccount(), style = MaterialTheme.typography.bodyLarge)
                            Muted(PkgText.payAccountHint(), Modifier.padding(start = 12.dp))
                        }
                    }
                }
            }
            // Counts today as day one and starts from todayMs, not target.date. For example,
            // validDays 30 shows today + 29 × 86,400,000 ms, and validDays 1 shows today.
            Text(PkgText.lastDay(DateChip.label((cur.validDays - 1) * 86_400_000L + todayMs)),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("pkg_give_last"))
            MainButton(PkgText.giveBtn(), ::submit, Modifier.testTag("pkg_give_go"), busy)
            ErrorText(error)
        }
    }
}

// Host the body inside the full-screen dialog
@Composable
fun GivePackageScreen(
    doctorUid: String?,
    owner: Boolean,
    onlineOk: Boolean,
    target: GiveTarget,
    onClose: () -> Unit,
    onMakeType: (() -> Unit)? = null,
    onDone: (Any?) -> Unit
) {
    FullScreenDialog(onClose, false) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            GivePackageBody(doctorUid, owner, onlineOk, target, onClose, onMakeType, onDone)
        }
    }
}
