package com.garreto.blood.rx

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Practice
import com.garreto.blood.lab.HomeCancelDialog
import com.garreto.blood.lab.HomeRequest
import com.garreto.blood.lab.LabSendDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * A prescription's pharmacy and lab activity: order buttons, the medicine and lab cards,
 * the claim-code opens, and the dialogs for ordering, withdrawing and home visits.
 */
@Composable
fun RxActivitySection(
    rx: Rx,
    profile: Profile,
    snack: SnackbarHostState? = null,
    onPdf: (String) -> Unit = {},
    load: suspend () -> RxActivity? = { RxNet.activity(rx.id) },
    footer: (@Composable () -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var act by remember { mutableStateOf<RxActivity?>(null) }
    // Bumped to fetch the activity again after a change.
    var reload by remember { mutableIntStateOf(0) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var pharmPick by remember { mutableStateOf<String?>(null) }
    var withdraw by remember { mutableStateOf<RxOrder?>(null) }
    var againOrder by remember { mutableStateOf<RxOrder?>(null) }
    var labPick by remember { mutableStateOf(false) }
    var ordering by remember { mutableStateOf(false) }
    var homeEdit by remember { mutableStateOf<LabOrder?>(null) }
    var homeCancel by remember { mutableStateOf<LabOrder?>(null) }
    var viewReport by remember { mutableStateOf<String?>(null) }
    var labCancel by remember { mutableStateOf<LabOrder?>(null) }
    var labWithdraw by remember { mutableStateOf<LabOrder?>(null) }
    var openOrder by remember { mutableStateOf<String?>(null) }
    // Shared by both lab confirm dialogs and the lab card buttons, so one request in flight
    // disables every lab action at once.
    var busy by remember { mutableStateOf(false) }

    // Shows a short message in the snackbar, or as a toast when there is none.
    fun info(text: String) {
        // showSnackbar suspends until the snackbar goes away, so it needs its own coroutine.
        if (snack != null) scope.launch { snack.showSnackbar(text) }
        else Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    // Keyed on reload, so each bump cancels any load still running and starts a fresh one.
    LaunchedEffect(reload) {
        // A timeout is reported like any other failure; a real cancellation is passed on.
        val result = try {
            Result.success(load())
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so this check must
            // exclude it or a timeout would be rethrown instead of shown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failed reload keeps the last loaded activity on screen and only sets the error text; a
        // successful one clears the error.
        result.onSuccess {
            act = it
            errorMsg = null
        }.onFailure { errorMsg = it.userText() }
    }

    // Copied into a local so the null check can smart-cast the delegated state.
    val activity = act
    // Until a load succeeds, or when it returns null, only the error and the footer are shown; the
    // cards and dialogs below are never reached.
    if (activity == null) {
        ErrorText(errorMsg)
        footer?.invoke()
        return
    }
    val scheme = MaterialTheme.colorScheme
    val pharmacyOk = Practice.pharmacyOk(rx)
    // Medicines can still be ordered while any prescribed one is not done.
    val medsPending = pharmacyOk && !rx.cancelled && rx.medicines.isNotEmpty()
        && activity.meds.any { !it.done }
    // Lab booking does not depend on the pharmacy check that gates medicine ordering.
    val labOk = !rx.cancelled && rx.tests.isNotEmpty()

    if (medsPending || labOk) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (medsPending) {
                Button(
                    onClick = { ordering = true },
                    modifier = Modifier.weight(1f).heightIn(min = 56.dp),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Order medicines")
                }
            }
            if (labOk) {
                Button(
                    onClick = { labPick = true },
                    modifier = Modifier.weight(1f).heightIn(min = 56.dp),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Book lab tests")
                }
            }
        }
    }
    ErrorText(errorMsg)
    footer?.invoke()

    RxPharmacyNoneCard(rx, profile)

    if (pharmacyOk && rx.medicines.isNotEmpty()) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Medicines", fontWeight = FontWeight.Bold)
                activity.meds.forEach { m ->
                    Text(if (m.done) "${m.name} · done" else m.name, style = MaterialTheme.typography.bodySmall)
                }
                activity.orders.forEach { o ->
                    Text(
                        o.pharmacyName, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable { openOrder = if (openOrder == o.id) null else o.id },
                    )
                    if (openOrder == o.id) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Only orders that carry repeat data can be ordered again.
                            if (o.again != null) TextButton(onClick = { againOrder = o }) { Text("Order again") }
                            TextButton(onClick = { withdraw = o }) { Text("Withdraw", color = scheme.error) }
                        }
                    }
                }
                if (medsPending) TextButton(onClick = { ordering = true }) { Text("Order the rest") }
            }
        }
    }

    if (rx.tests.isNotEmpty()) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Lab tests", fontWeight = FontWeight.Bold)
                activity.labs.forEach { o ->
                    Text(o.labName, fontWeight = FontWeight.SemiBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (o.home != null) {
                            TextButton(onClick = { homeEdit = o }, enabled = !busy) { Text("Change time") }
                            TextButton(onClick = { homeCancel = o }, enabled = !busy) { Text("Cancel visit") }
                        }
                        o.reportUrl?.let { url -> TextButton(onClick = { viewReport = url }) { Text("Report") } }
                        TextButton(onClick = { labCancel = o }, enabled = !busy) { Text("Cancel") }
                        TextButton(onClick = { labWithdraw = o }, enabled = !busy) {
                            Text("Withdraw", color = scheme.error)
                        }
                    }
                }
                // Booking is not gated by busy, unlike the per-order lab actions.
                if (!rx.cancelled) TextButton(onClick = { labPick = true }) { Text("Book tests") }
            }
        }
    }

    if (!rx.cancelled) {
        // After a code change the new code goes to onPdf and the activity is reloaded so the opens
        // list matches it.
        RxCodeOpensCard(rx.id, activity.opens, activity.codeChangedAt) { code: String ->
            onPdf(code)
            info("The code was changed")
            reload++
        }
    }

    if (ordering) {
        AlertDialog(
            onDismissRequest = { ordering = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { ordering = false }) { Text("Cancel") } },
            title = { Text("Order medicines") },
            text = {
                TextButton(onClick = {
                    ordering = false
                    pharmPick = "online"
                }) {
                    Text("Order online for delivery", color = scheme.primary)
                }
            },
        )
    }

    // Each dialog reads its state into a local so the null check smart-casts and the lambdas
    // capture a fixed value.
    val mode = pharmPick
    if (mode != null) {
        PharmacyPickDialog(rx, profile, mode, { pharmPick = null }) { name: String ->
            pharmPick = null
            info("Order sent to $name")
            reload++
        }
    }

    val order = againOrder
    if (order != null) {
        val again = order.again
        if (again != null) {
            val onSent = {
                againOrder = null
                info("Order sent to ${order.pharmacyName}")
                reload++
            }
            // Online orders reopen the delivery dialog seeded with the last home details; any
            // other mode uses the simpler repeat dialog.
            if (order.mode == "online") {
                OnlineOrderDialog(rx, again, profile, { againOrder = null }, act?.lastHome, { onSent() })
            } else {
                RxAgainDialog(rx.id, again, { againOrder = null }, { onSent() })
            }
        }
    }

    val w = withdraw
    if (w != null) {
        WithdrawDialog(
            w.pharmacyName, false,
            { withdraw = null },
            { flag: Boolean -> RxNet.withdraw(w.id, flag) },
            {
                withdraw = null
                info("Order withdrawn")
                reload++
            },
        )
    }

    if (labPick) {
        // The second argument is ignored; every successful booking reloads the activity.
        LabPickDialog(rx, profile, { labPick = false }) { labName: String, _: Boolean ->
            labPick = false
            info("Tests sent to $labName")
            reload++
        }
    }

    val edit = homeEdit
    if (edit != null) {
        val home = edit.home
        if (home != null) {
            LabSendDialog(edit.labName, null, false, home.fee, "", "", "", { homeEdit = null }, home) { request: HomeRequest? ->
                if (request != null) RxNet.homeChange(edit.id, request)
                homeEdit = null
                info(
                    tr(
                        "The lab was told the new time",
                        "\u09b2\u09cd\u09af\u09be\u09ac\u0995\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09b8\u09ae\u09af\u09bc \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                    )
                )
                reload++
            }
        }
    }

    val cancel = homeCancel
    if (cancel != null) {
        HomeCancelDialog(cancel, { homeCancel = null }) {
            homeCancel = null
            info("Home visit cancelled")
            reload++
        }
    }

    val report = viewReport
    if (report != null) {
        LabReportDialog(report) { viewReport = null }
    }

    val lw = labWithdraw
    if (lw != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) labWithdraw = null },
            confirmButton = {
                TextButton(enabled = !busy, onClick = {
                    busy = true
                    scope.launch {
                        try {
                            RxNet.labWithdraw(lw.id)
                            // The dialog closes only on success; on failure it stays open and the
                            // error appears through errorMsg.
                            labWithdraw = null
                            info("Lab order withdrawn")
                            reload++
                        } catch (e: Exception) {
                            // catch (Exception) also catches cancellation, which is rethrown so
                            // leaving the screen is not shown as an error.
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        } finally {
                            // Runs on success, failure and cancellation alike, so the lab buttons
                            // never stay disabled.
                            busy = false
                        }
                    }
                }) { Text("Withdraw") }
            },
            dismissButton = { TextButton(enabled = !busy, onClick = { labWithdraw = null }) { Text("Keep") } },
            title = { Text("Withdraw this lab order?") },
            text = { Text("The lab will no longer do these tests.") },
        )
    }

    val lc = labCancel
    if (lc != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) labCancel = null },
            confirmButton = {
                TextButton(enabled = !busy, onClick = {
                    busy = true
                    scope.launch {
                        try {
                            // Same flow as the withdraw dialog: close and reload only on success,
                            // and always clear busy.
                            RxNet.labCancel(lc.id)
                            labCancel = null
                            info("Lab order cancelled")
                            reload++
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        } finally {
                            busy = false
                        }
                    }
                }) { Text("Cancel order") }
            },
            dismissButton = { TextButton(enabled = !busy, onClick = { labCancel = null }) { Text("Keep") } },
            title = { Text("Cancel this lab order?") },
            text = { Text("The lab will be told that the order is cancelled.") },
        )
    }
}
