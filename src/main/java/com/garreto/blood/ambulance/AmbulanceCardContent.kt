/*
 * Renders one ambulance's card body in Compose. It shows name, plate, status, reason and change
 * note, then adds controls by status: Edit unless suspended, a free-for-calls switch and a drivers
 * button only when approved, an appeal button when suspended or rejected, car-paper lines, and a
 * collapsible call-stats block. The card opens nothing itself. It writes the tapped ambulance or
 * id into shared MutableState holders (editing, driversCar, paperCar, openStats) that its owner
 * reads. A successful switch bumps reload, calls onChanged, then calls workVm.afterChange.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.support.AppealButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.ChangeNote
import com.garreto.blood.work.QuickSwitch
import com.garreto.blood.work.WorkViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 救護車卡內容：名稱 + 牌照/狀態 + 狀態原因 + 變動註記 + 編輯 + 車空閒/上下線 + 申訴 + 司機綁定 + 行駛證記錄簿 + 通話統計。 */
internal class AmbulanceCardContent(
    private val ambulance: Ambulance,
    private val papers: CarPapersState?,
    private val editing: MutableState<Ambulance?>,
    private val onChanged: () -> Unit,
    private val workVm: WorkViewModel,
    private val reload: MutableIntState,
    private val driversCar: MutableState<Ambulance?>,
    private val paperCar: MutableState<Ambulance?>,
    private val stats: MutableState<Map<String, JSONObject>>,
    private val openStats: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the text column all width left over, so the Edit button
                    // stays pinned at the row's end however long the name is.
                    Column(Modifier.weight(1f)) {
                        Text(ambulance.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                        SmallNote("${ambulance.vehicleNo} · ${statusText(ambulance.status)}")
                        StatusReasonLine(ambulance.status, ambulance.statusReason)
                        ChangeNote(ambulance.change)
                    }
                    // Suspended cars lose the Edit button, and the 48dp minimum height keeps the
                    // touch target usable.
                    if (ambulance.status != "suspended") {
                        TextButton(onClick = { selectEdit(ambulance, editing) }, modifier = Modifier.heightIn(min = 48.dp)) { Text(tr("Edit", "বদলান")) }
                    }
                }
                // Only approved cars get the switch, and the wrapping test tag carries the car id
                // so each card's switch can be found on its own.
                if (ambulance.status == "approved") {
                    Box(Modifier.testTag("car_free_${ambulance.id}")) {
                        CarFreeControl(ambulance, onChanged = { reloadAndChange(onChanged, workVm, reload) })
                    }
                }
                // 停權／拒絕後可申訴。
                if (ambulance.status == "suspended" || ambulance.status == "rejected") AppealButton("ambulance")
                // takesDrivers is the same approved check as the switch above, so both controls
                // appear and vanish together.
                if (takesDrivers(ambulance)) {
                    // The label doubles as the merged content description, so a screen reader
                    // hears count and car together, e.g. three drivers gives "Drivers (3): "
                    // followed by carLabel.
                    val label = "${driversButton(ambulance.drivers)}: ${carLabel(ambulance)}"
                    OutlinedButton(
                        onClick = { driversCar.value = ambulance },
                        modifier = Modifier.heightIn(min = 48.dp)
                            .semantics(mergeDescendants = true) { contentDescription = label }
                            .testTag("amb_drivers_${ambulance.id}"),
                    ) { Text(label) }
                }
                // 行駛證記錄簿；停權時不可編輯續期紀錄。
                if (papers != null) {
                    // The paper line still shows for suspended cars; only the edit button below is
                    // hidden for them.
                    papers.Line(ambulance.id)
                    if (ambulance.status != "suspended") {
                        TextButton(onClick = { paperCar.value = ambulance }, modifier = Modifier.heightIn(min = 48.dp).testTag("paper_edit_${ambulance.id}")) { Text(AmbPapers.change()) }
                    }
                }
                // 通話統計：有資料才顯示，可展開／收合。
                val ownStats = stats.value[ambulance.id]
                // Cars with no entry in the stats map get no block. Expansion is true only when
                // openStats holds this car's id, so cards sharing that state have at most one open
                // block.
                if (ownStats != null) {
                    CallStatsBlock(ownStats, expanded = openStats.value == ambulance.id, onToggle = { selectStats(ambulance, openStats) })
                }
            }
        }
    }
}

private fun selectStats(ambulance: Ambulance, openStats: MutableState<String?>) {
    // Tapping the open car clears the id and collapses it; tapping another car moves the single
    // open slot to that car.
    openStats.value = if (openStats.value == ambulance.id) null else ambulance.id
}

/** 選取要編輯的救護車。 */
private fun selectEdit(ambulance: Ambulance, editing: MutableState<Ambulance?>) { editing.value = ambulance }

/**
 * Bumps the reload counter first, then runs the caller's callback, then tells the work view model.
 */
private fun reloadAndChange(onChanged: () -> Unit, workVm: WorkViewModel, reload: MutableIntState) {
    reload.intValue += 1
    onChanged()
    workVm.afterChange()
}

/** Cars that are approved take drivers. */
internal fun takesDrivers(a: Ambulance): Boolean = a.status == "approved"

/** The drivers button's label, with the count when there are any. */
internal fun driversButton(n: Int): String =
    if (n > 0) tr("Drivers ($n)", "চালক (${num(n)})") else tr("Drivers", "চালক")

/** The car's "free for calls" switch; the server's answer decides the shown state. */
@Composable
internal fun CarFreeControl(ambulance: Ambulance, onChanged: () -> Unit) {
    // This scope belongs to the composition, so leaving the screen cancels a pending request.
    val scope = rememberCoroutineScope()
    // busy blocks re-entry, so taps during a request are ignored and the switch gets busy to show
    // progress.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    QuickSwitch(
        tr("Free for calls", "ডাকের জন্য খালি"),
        if (ambulance.busySince > 0) tr("On a trip now", "এখন ট্রিপে আছে") else null,
        ambulance.available,
        { on ->
            if (!busy) {
                busy = true
                error = null
                scope.launch {
                    try {
                        // The switch reads ambulance.available, not on, so the shown state only
                        // changes once reloaded data arrives.
                        Ambulances.setAvailable(ambulance.id, on)
                        // The cars whose place is sent change with their duty.
                        CarLocation.kick.intValue++
                        onChanged()
                    } catch (e: Throwable) {
                        // Plain cancellation is rethrown so the coroutine stops with the
                        // composition; a timeout, though also a CancellationException, is shown as
                        // an error.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        error = e.userText()
                    }
                    // Reached after success or a shown error, re-enabling the switch.
                    busy = false
                }
            }
        },
        busy = busy,
        tag = "car_free_switch_${ambulance.id}",
    )
    ErrorText(error)
}
