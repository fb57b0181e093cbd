/*
 * Loads a doctor's pay settings, shows the payout numbers, per-chamber advance cards and an online
 * fee card, and checks the edits before saving them. A LaunchedEffect keyed on me and a retry
 * counter fetches the settings, so bumping retry (from the error row or when the numbers dialog
 * closes) fetches them again. The typed-input maps and the online refund state are remembered
 * against the settings object, so a fresh load drops unsaved edits. Save checks advances and the
 * online fee on the spot, then launches savePayAndReport with the shared state holders.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.appointment.ChamberForm
import com.garreto.blood.doctor.appointment.ChamberFormLoad
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PaySettings
import com.garreto.blood.pay.PayText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Pro pay block on the chamber page: loads the pay settings for [me], lets the
 * doctor edit advance amounts, refund hours and the online chamber fee, and saves them.
 */
@Composable
fun ProPayPart(form: ChamberForm, me: String, onGoChamber: () -> Unit) {
    ChamberFormLoad(form)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The holder is kept besides the delegate so it can be handed to ProPayContent inside the
    // dialog.
    val retryState = remember { mutableIntStateOf(0) }
    var retry by retryState
    // Kept as a State object so savePayAndReport receives the holder itself.
    val settingsState = remember { mutableStateOf<PaySettings?>(null) }
    var settings by settingsState
    var loadError by remember { mutableStateOf<String?>(null) }
    val showSave = remember { mutableStateOf(false) }
    LaunchedEffect(me, retry) {
        // runCatching also catches coroutine cancellation, so onFailure rethrows a plain
        // CancellationException to let the effect stop, while a timeout is shown as a load error.
        runCatching {
            PayApi.methodsGet("chamber", me)
        }.onSuccess {
            settings = it
            loadError = null
        }.onFailure { e ->
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadError = PayText.error(e)
        }
    }
    // remember(settings) gives empty maps after each load; a missing key means the loaded value is
    // used.
    var advInput = remember(settings) { mutableStateMapOf<String, String>() }   // advance amount per chamber
    var refundInput = remember(settings) { mutableStateMapOf<String, Int>() }   // refundable-until-hours per chamber
    // Only the first chamber marked online drives the online card; null hides it.
    val eligChamber = form.chambers.firstOrNull { it.online }
    // Keep only ASCII digits, Bengali digits and the decimal point of the free-form fee text.
    val safeFee = eligChamber?.fee.orEmpty().filter { it.isDigit() || it.code in 2534..2543 || it == '.' }
    // Reseeded when the chamber fee or the form's loaded flag changes, so typing survives
    // recomposition but a reloaded form resets the field.
    val onlineFee = remember(eligChamber?.fee, form.loaded) { mutableStateOf(safeFee) }
    // takeIf turns zero or negative hours into null, so the field starts empty instead of showing
    // 0.
    val onlineRefund = remember(settings) { mutableStateOf(settings?.onlineRefundHours?.takeIf { it > 0 }) }
    val saving = remember { mutableStateOf(false) }
    val saveErr = remember { mutableStateOf<String?>(null) }
    // A local val lets the when branches smart-cast settings to non-null, which a delegated var
    // does not allow.
    val s = settings
    Column(
        Modifier.fillMaxWidth().testTag("pro_pay"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        when {
            // The error row shows only while nothing has loaded; once settings exist, a later load
            // error is not shown.
            s == null && loadError != null -> LoadFailedRow(loadError, { retry++ })
            s == null -> {}                     // nothing to show until settings load
            else -> {
                PkgCard(padding = 16, gap = 10) {
                    Text(PkgText.numbersHead(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    if (s.methods.isEmpty()) Muted(PkgText.noNumber())
                    s.methods.forEach { m ->
                        val (state, tone) = ProPay.state(m, System.currentTimeMillis())
                        Text(ProPay.methodName(m.method) + " · " + ProPay.mask(m.number), style = MaterialTheme.typography.bodyLarge)
                        Muted(state, color = tone?.let { PkgColors.tone(it) } ?: MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    TextButton({ showSave.value = true }, Modifier.heightIn(min = 48.dp).testTag("pro_pay_numbers")) {
                        Text(if (s.methods.isEmpty()) PkgText.addNumber() else PkgText.changeNumbers())
                    }
                }
                if (s.advanceAllowed) {
                    s.advances.forEach { a ->
                        val fee = a.fee
                        if (fee == null) {
                            PkgCard(padding = 16) {
                                Muted(PkgText.noFeeAdv(a.label), Modifier.testTag("pro_pay_nofee"))
                            }
                        } else {
                            // Typed text wins; otherwise an enabled advance shows its amount cut
                            // to a whole number, e.g. 250.75 shows "250", and a disabled one shows
                            // an empty field.
                            val txt = advInput[a.chamberKey] ?: if (a.on) a.amount.toLong().toString() else ""
                            PkgCard(Modifier.testTag("pro_pay_adv"), padding = 16, gap = 12) {
                                ProPayAdvanceLambda(a, fee, txt, advInput, InvoiceMath.parse(txt), refundInput)(this)
                            }
                        }
                    }
                }
                if (eligChamber != null) {
                    PkgCard(Modifier.testTag("pro_pay_online"), padding = 16, gap = 12) {
                        ProPayOnlineLambda(onlineFee, s, onlineRefund)(this)
                    }
                } else if (form.loaded && form.onlineType) {
                    // Online type without an online chamber: point the doctor to the chamber page.
                    PkgCard(padding = 16, gap = 6) {
                        Text(PkgText.onlineHead(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        TextButton(
                            onGoChamber,
                            Modifier.heightIn(min = 48.dp).testTag("pro_pay_online_add"),
                            content = ComposableSingletonsProPayPart.onlineAddLabel,
                        )
                    }
                }
                // A save error takes precedence over the form's own problem text.
                ErrorText(saveErr.value ?: form.problem?.text)
                // The button is disabled while saving or while the form is busy.
                MainButton(PkgText.save(), {
                    saveErr.value = null
                    // advs is null when advances are not allowed; advances without a fee are left
                    // out of the save.
                    val advs = if (!s.advanceAllowed) null else s.advances.filter { it.fee != null }.map { a ->
                        val typed = advInput[a.chamberKey]
                        // No typed text keeps the stored amount if the advance is on, else 0;
                        // blank or unparseable text becomes 0, e.g. "abc" gives 0.0.
                        val parsed = if (typed == null) (if (a.on) a.amount else 0.0) else if (typed.isBlank()) 0.0 else InvoiceMath.parse(typed) ?: 0.0
                        // Edited refund hours win over the stored value.
                        val rawHours = refundInput[a.chamberKey] ?: a.refundableUntilHoursBefore
                        a.copy(amount = parsed, refundableUntilHoursBefore = rawHours)
                    }
                    // An advance may not be negative or exceed its fee (small tolerance for rounding).
                    val advErr = advs?.firstOrNull { adv ->
                        val f = adv.fee ?: 0.0
                        // With a fee of 500, an amount of 500.003 passes but 500.01 or -1 is
                        // rejected.
                        adv.amount < 0 || adv.amount > f + 0.004
                    }
                    if (advErr != null) { saveErr.value = PayText.ADVANCE_OVER_FEE; return@MainButton }
                    // Null either when there is no online chamber or when the fee text does not
                    // parse or is negative; the next line tells these apart.
                    val onlineOk = if (eligChamber == null) null else InvoiceMath.parse(onlineFee.value)?.takeIf { it >= 0 }
                    if (eligChamber != null && onlineOk == null) { saveErr.value = PkgText.errFee(); return@MainButton }
                    // Checks above run before launching, so only the save itself runs in the
                    // coroutine.
                    scope.launch {
                        savePayAndReport(saving, me, advs, eligChamber, onlineRefund, onlineOk, form, ctx, settingsState, saveErr)
                    }
                }, Modifier.testTag("pro_pay_save"), saving.value || form.busy)
            }
        }
    }
    // The numbers editor; closing it also reloads the settings.
    if (showSave.value) FullScreenDialog({
        // Closing hides the dialog and bumps retry, which reruns the settings fetch.
        showSave.value = false
        retry++
    }) {
        ProPayContent(showSave, retryState, me)
    }
}
