package com.garreto.blood.rx

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.lab.LabOption
import com.garreto.blood.lab.LabOptions
import com.garreto.blood.lab.LabPriceText
import com.garreto.blood.lab.LabSendDialog
import com.garreto.blood.listings.AreaSheet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

// LabPickDialog: the district, area and lab choice state, the delayed option
// loading, and the dialogs that show the area sheet and the lab send form.
@Composable
fun LabPickDialog(
    rx: Rx, profile: Profile, onDismiss: () -> Unit, lab: Lab? = null,
    // Loads the lab options for a district, upazila and test list.
    loadOptions: suspend (String, Int?, List<String>) -> LabOptions = { d, up, tq ->
        RxNet.labOptions(rx.id, d, up, tq, lab?.id)
    },
    onSent: (String, Boolean) -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the lab's district when it has one, else the profile's place.
    var district by remember { mutableStateOf<String?>(lab?.district?.ifBlank { null } ?: profile.placeName) }
    var upazila: Int? by remember { mutableStateOf<Int?>(null) }
    var opts: LabOptions? by remember { mutableStateOf<LabOptions?>(null) }
    var loadError: String? by remember { mutableStateOf<String?>(null) }
    var picked: String? by remember { mutableStateOf<String?>(null) }
    var sheet by remember { mutableStateOf(false) }; var home: LabOption? by remember { mutableStateOf<LabOption?>(null) }
    // Chosen tests, pre-seeded with the prescription's tests.
    val tq = remember { mutableStateListOf(*rx.tests.toTypedArray()) }
    // Cleared by the first load that gets this far, so only that one skips the debounce. A pass
    // with no tests returns earlier and leaves it true.
    var first by remember { mutableStateOf(true) }

    // Reloads the options when the district, upazila or tests change.
    val d = district; val up = upazila; val tqSnap = tq.toList()
    // Keys compare by equals, so the fresh copy of tq restarts the effect only when the tests or
    // their order change.
    LaunchedEffect(d, up, tqSnap) {
        // With no district nothing is loaded and opts keeps its last value, which is null before
        // any load.
        val dd = district ?: return@LaunchedEffect
        // No tests chosen: show an empty option list without loading.
        if (tq.isEmpty()) {
            opts = LabOptions(emptyList(), "", "")
            return@LaunchedEffect
        }
        // The first load runs at once and later changes wait 450 ms. A key change restarts the
        // effect and cancels this delay, so a burst of edits ends in one load for the last state.
        if (!first) delay(450)   // debounce changes after the first load
        first = false
        val res: Result<LabOptions> = try {
            Result.success(loadOptions(dd, upazila, tq.toList()))
        } catch (e: Throwable) {
            // TimeoutCancellationException is also a CancellationException, so it is singled out
            // here. A timeout inside the load becomes an error to show. Any other cancellation,
            // such as the effect restarting on a new key, is rethrown so the stale load stops and
            // sets no state.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        res.onSuccess { opts = it; loadError = null }
        // On failure show the error and an empty option list.
        res.onFailure { if (it is CancellationException) throw it
                        loadError = it.userText(); opts = LabOptions(emptyList(), "", "") }
    }

    FullScreenDialog(onDismiss = onDismiss) {
        DialogChrome(
            title = stringResource(R.string.receipt_choose_test),
            onDismiss = onDismiss,
            error = loadError
        )
        if (lab != null) ServeDistrict(onDismiss, scope, lab, rx, onSent)
        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
            RxShelf(rx, tq, onPick = { kit ->
                // Same kit re-tap → deselect (toggle); different kit
                // → swap in its items. This re-fires the lab list.
                val ids = kit.items.map { it.id }.toSet()
                val sameSet = tq.size == ids.size && tq.all { it in ids }
                tq.clear(); if (!sameSet) tq.addAll(kit.items.map { it.id })
            }, onRemove = { id -> tq.remove(id) })
            Spacer(Modifier.height(8.dp))
            // Tap the chip to open the area picker.
            AreaChip(district, upazila) { sheet = true }   // picker overlay, not a destination
        }
        val openCount = opts?.options?.size ?: 0
        // Order matters: an error with no options must be matched before the empty-state branch,
        // or the empty message would show under the error.
        when {
            // Still loading.
            opts == null && loadError == null && openCount == 0 ->
                Box(Modifier.fillMaxWidth().padding(vertical = 28.dp), Alignment.Center) {
                    ButtonWheel()
                }
            loadError != null && openCount == 0 -> Unit   // shown at top by DialogChrome error=
            openCount == 0 -> EmptyState(R.string.lab_no_open_for_any, onDismiss)
            else -> {
                // While a send form is open, the cards get the hairline border instead of the
                // outline.
                val box = if (home != null) RxHairline else MaterialTheme.colorScheme.outline
                // One scroll for the whole dialog: the lab list can be
                // taller than the screen.
                Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                // A local copy lets the compiler smart-cast, which the delegated opts property
                // does not allow.
                val labs = opts
                when {
                    labs != null && labs.options.isEmpty() -> EmptyState(R.string.lab_no_open_for_any, onDismiss)
                    labs == null -> Unit   // error when error=
                    else -> {
                    val ranked = rankLabs(labs.options)
                    for (o in ranked) {
                        // Clip comes first so the click ripple and the background stay inside the
                        // rounded corners.
                        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .clickable { picked = o.lab.id }
                            .background(
                                if (picked == o.lab.id) MaterialTheme.colorScheme.surfaceVariant
                                else MaterialTheme.colorScheme.surface)
                            .border(1.dp, box, RoundedCornerShape(8.dp))
                            .padding(12.dp)) {
                            CardRow(o.lab.name, iconToken = brandOf(o.lab.id))
                            Text(timeFmt(o.t), color=MaterialTheme.colorScheme.onSurfaceVariant,style=rxLabel)
                            // A missing have count is shown as zero.
                            Text(LabPriceText.coverEstimate(
                                o.have ?: 0, o.total, o.estimate), style = rxLabelStrong)
                        }
                    }
                    }
                }
                Spacer(Modifier.height(6.dp))
                // This opens the send form directly, without the open check that the book button
                // applies.
                RequestOtherTests { home = it }
                }
                // picked holds a lab id, so after a reload the selection stays only if that lab is
                // still listed. Otherwise pickedOpt is null and the button is disabled.
                val pickedOpt = opts?.options?.firstOrNull { it.lab.id == picked }
                Button({ pickedOpt?.let { home = it } },
                    enabled = pickedOpt?.open == true,
                    modifier = Modifier.fillMaxWidth().testTag("lab_pay_pick"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                        disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                        disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant)) { Text(stringResource(pickedOpt?.let { if (!it.open) R.string.closed_now else R.string.book_catchall } ?: R.string.book_catchall))
                }
            }
        }
    }
    // Area picker shown over the dialog.
    if (sheet) AreaSheet(district, upazila, null,
        onPick = { d, u, _ -> district = d; upazila = u },
        onDismiss = { sheet = false })
    // Send form for the chosen lab.
    home?.let { s -> LabSendDialog(s.lab.name,
        priceText = if (s.priced) LabPriceText.coverEstimate(
            s.have ?: 0, s.total, s.estimate) else LabPriceText.noPrice(),
        priced = s.priced, homeFee = s.homeFee,
        presetAddr = opts?.lastAddress.orEmpty(), presetPhone = opts?.lastPhone.orEmpty(),
        // In care mode the profile's own phone isn't prefilled.
        profilePhone = if (CareMode.asUid.value == null) profile.phone else "",
        onDismiss = { home = null }) { req ->
        // Sends the tests chosen at the time of sending.
        RxNet.sendLab(rx.id, s.lab.id, tq.toList(), req)
        // The second argument is true only when the form returned a request.
        home = null; onSent(s.lab.name, req != null)
    } }
}
