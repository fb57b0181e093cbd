package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.core.Features
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.doctor.Areas
import com.garreto.blood.work.BizStateLine
import com.garreto.blood.work.StateWhys
import com.garreto.blood.work.WorkBiz
import com.garreto.blood.work.WorkText
import com.garreto.blood.work.WorkViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// The ambulance driver side of the ambulance module.

/** The driver's page for one car: the duty toggle for that car, the calls
 *  section and, on the "done" tab, the trip history. [driving] and [list]
 *  may be prefetched; without [driving] the car is loaded via
 *  Ambulances.mineAll(), and [onMissing] runs when the car is not among the
 *  ones the user drives. */
@Composable
fun DriverAmbulancePage(
    carId: String,
    carLabel: String,
    driving: AmbDriving? = null,
    list: AmbDriverList? = null,
    onMissing: () -> Unit = {},
    tab: String? = null,
    page: TripPage? = null,
) {
    var car by remember(carId) { mutableStateOf(driving) }
    var loaded by remember(carId) { mutableStateOf(driving != null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Not keyed by carId, so after any refresh a new carId skips the prefetched car and loads.
    var refresh by remember { mutableIntStateOf(0) }
    LaunchedEffect(carId, refresh) {
        // A prefetched car is used as is until a refresh is asked for.
        if (driving != null && refresh == 0) return@LaunchedEffect
        val result = try {
            Result.success(Ambulances.mineAll())
        } catch (e: Throwable) {
            // Only a real cancellation ends the effect; timeouts become errors.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { mine ->
                car = mine.driving.firstOrNull { it.car.id == carId }
                errorMsg = null
                // Set even when the car is absent, so neither the loading row nor the error shows
                // then.
                loaded = true
                // Runs only after a successful load that lacks this car; a failed load never calls
                // it.
                if (car == null) onMissing()
            }
            .onFailure { errorMsg = it.userText() }
    }
    // Remembered once so the callbacks below keep the same identity across recompositions; it
    // still bumps the current refresh state.
    val bump: () -> Int = remember { { refresh++ } }
    val work: WorkViewModel = viewModel()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(16.dp).readableWidth(false).testTag("amb_driver_page"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The duty toggle, scoped to the one driven car.
        val myDriving = car
        // A known car wins over an error, so a failed refresh keeps the toggle up and hides the
        // error text.
        if (myDriving != null) {
            AmbulanceAvailabilityContent(
                cars = listOf(myDriving.car),
                onDutyChanged = {
                    // Reload the car and let the work screen know about the change.
                    bump()
                    work.afterChange()
                },
            )
            // The driver's own switch for sending where the car is (the driver menu's "Sharing location").
            if (Features.on("amb_location")) LocationSharePart()
        } else if (!loaded && errorMsg == null) {
            LoadingRow()
        } else if (errorMsg != null) {
            ErrorText(errorMsg)
            // Bumps refresh directly; with a prefetched car this still forces a load, since
            // refresh is no longer 0.
            OutlinedButton({ refresh++ }, Modifier.heightIn(min = 48.dp).testTag("amb_driver_retry")) {
                Text(WorkText.retry())
            }
        }
        // Filled by the calls section and passed on to the trip history, so both stay on the same
        // selection.
        var selKey by remember { mutableStateOf<Set<String>>(emptySet()) }
        AmbulanceCallsSection(
            carLabels = mapOf(carId to carLabel),
            driver = true,
            initialList = list,
            tab = tab,
            onLiveIds = { selKey = it },
            onBack = { bump() },
        )
        // Goes by the tab the page was opened with, not by the tab the section shows now.
        if (tab == "done") {
            AmbTripHistory(true, listOf(carId to carLabel), selKey, page, page?.thisMonth)
        }
    }
}

/** The driver's read-only slot on their car's card: which car, its types,
 *  area, state, owner and papers. Without [driving] the car is loaded via
 *  Ambulances.mineAll(). */
@Composable
fun DriverCarPart(carId: String, driving: AmbDriving? = null) {
    var car by remember(carId) { mutableStateOf(driving) }
    var loaded by remember(carId) { mutableStateOf(driving != null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableIntStateOf(0) }
    LaunchedEffect(carId, retry) {
        // A prefetched car is used as is until a retry is asked for.
        if (driving != null && retry == 0) return@LaunchedEffect
        val result = try {
            Result.success(Ambulances.mineAll())
        } catch (e: Throwable) {
            // Only a real cancellation ends the effect; timeouts become errors.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                car = it.driving.firstOrNull { c -> c.car.id == carId }
                loaded = true
                errorMsg = null
            }
            .onFailure { errorMsg = it.userText() }
    }
    val papers = rememberCarPapers(carId)
    val pc = car
    Column(
        Modifier.fillMaxWidth().testTag("driver_car_part"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The car is checked before the error, so a car from an earlier load stays shown if a
        // retry fails. A load that succeeds without this car leaves pc null with no error, so
        // neither the loading row nor the error shows then.
        if (pc == null && errorMsg != null) {
            LoadFailedRow(errorMsg, { retry++ })
        } else if (pc == null) {
            if (!loaded) LoadingRow()
        } else {
            val c = pc.car
            Text(carLabel(c), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (c.types.isNotEmpty()) Text(
                "${AmbDriverText.types()}: ${c.types.joinToString(" · ") { AmbulanceTypes.label(it) }}",
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                "${AmbDriverText.area()}: ${Areas.label(c.district, c.upazilaId, null)}",
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                AmbText.stateOf(c),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank owner name hides the whole owner line rather than showing an empty label.
            if (pc.ownerName.isNotBlank()) Text(
                AmbDriverText.owner(pc.ownerName),
                Modifier.testTag("driver_car_owner"),
                style = MaterialTheme.typography.bodyMedium,
            )
            papers?.Line(c.id)
        }
    }
}

/** The driver's head row in the work screen: the "you drive" label and the
 *  state line of the first unit in [rows]. */
@Composable
fun DriverHeadState(rows: List<WorkBiz>) {
    Text(
        AmbDriverText.youDrive(),
        Modifier.testTag("amb_driver_line"),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
    // Takes the first unit across all rows in order; with no units only the label shows.
    val unit = rows.flatMap { it.units }.firstOrNull() ?: return
    BizStateLine(
        StateWhys.car(unit.status == "open", unit.onTrip, 0L),
        null,
        tag = "driver_head_state",
    )
}
