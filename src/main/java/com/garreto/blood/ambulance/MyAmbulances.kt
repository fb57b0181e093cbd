/*
 * Builds the owner's fleet screens: a card per car with its dialogs, the drivers list, the switch
 * for sharing car locations, and receipts by car. Car lists come from Ambulances.mine(), and each
 * part reloads by bumping a counter that keys its LaunchedEffect. MyAmbulancesSection passes its
 * mutable states (editing, driversCar, paperCar, stats, openStats, reload) into
 * AmbulanceCardContent, which sets them to open the edit, drivers and paper-date dialogs drawn
 * after the list. LocationSharePart stores consent through AmbLocationApi and bumps
 * CarLocation.kick, which makes it read the location and notification permissions again.
 */
package com.garreto.blood.ambulance

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.R
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.BizInvoicesPanel
import com.garreto.blood.invoice.DayEndScreen
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.QuickSwitch
import com.garreto.blood.work.StaffDialog
import com.garreto.blood.work.WorkViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Dues still to collect for one car, with the pending card shown.
 */
val dueReceiptsPanel: @Composable (String) -> Unit = { gid -> BizInvoicesPanel("ambulance", gid, showPendingCard = true) }

/**
 * The end-of-day close for one car.
 */
val dayEndPanel: @Composable (String) -> Unit = { gid -> DayEndScreen("ambulance", gid) }

/**
 * All receipts for one car.
 */
val allReceiptsPanel: @Composable (String) -> Unit = { gid -> BizInvoicesPanel("ambulance", gid) }

/**
 * Label of the add button at the bottom of MyAmbulancesSection.
 */
val addAmbulanceLabel: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = tr("Add ambulance", "অ্যাম্বুলেন্স যোগ করুন"),
        icon = R.drawable.ic_add,
    )
}

val editAmbulanceLabel: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = tr("Edit", "বদলান"),
        icon = R.drawable.ic_edit,
    )
}

val changePapersLabel: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = AmbPapers.change(),
        icon = R.drawable.ic_calendar_month,
    )
}

/**
 * The owner's cars, one card each (state, free switch, drivers, papers, call counts), with the
 * add and edit dialog. [refresh] from the page reloads the list; [onChanged] tells the page.
 */
@Composable
fun MyAmbulancesSection(
    p: Profile,
    refresh: Int,
    initial: List<Ambulance>? = null,
    initialStats: Map<String, JSONObject>? = null,
    onChanged: () -> Unit,
) {
    // Starts from the list handed in, if any. Null means not loaded yet.
    var cars by remember { mutableStateOf(initial) }
    var err by remember { mutableStateOf<String?>(null) }
    // A local reload counter. Cards and dialogs bump it after a change, and it keys the load
    // effect together with the page's refresh.
    val reload = remember { mutableIntStateOf(0) }
    // The car whose edit dialog is open. Null while not editing, which also means a new car when
    // adding is true.
    val editing = remember { mutableStateOf<Ambulance?>(null) }
    var adding by remember { mutableStateOf(false) }
    // Each holds the car whose dialog is open, or null. They are set from inside the card content.
    val driversCar = remember { mutableStateOf<Ambulance?>(null) }
    val paperCar = remember { mutableStateOf<Ambulance?>(null) }
    // Per-car figures keyed by car id, shared with the cards. It starts from initialStats or
    // empty.
    val stats = remember { mutableStateOf(initialStats ?: emptyMap()) }
    val openStats = remember { mutableStateOf<String?>(null) }
    val workVm: WorkViewModel = viewModel()
    val papers = rememberCarPapers()
    // Loads again whenever the page's refresh or the local reload changes.
    LaunchedEffect(refresh, reload.intValue) {
        // A list handed in is shown as is until the first reload.
        if (initial != null && refresh == 0 && reload.intValue == 0) return@LaunchedEffect
        // A failed reload keeps the last list and only sets err. Real cancellation is rethrown,
        // but a timeout becomes a message.
        try {
            cars = Ambulances.mine()
            err = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }
    // Each local change reloads this list and also tells the page.
    val changed = { reload.intValue++; onChanged() }
    Column(Modifier.fillMaxWidth().testTag("my_ambulances"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val list = cars
        when {
            // A message with retry shows only when nothing was ever loaded. After a load, the
            // error is shown under the cards instead.
            list == null && err != null -> LoadFailedRow(err, { reload.intValue++ })
            list == null -> LoadingRow()
            else -> {
                if (list.isEmpty()) OneLineEmpty(tr("No ambulance listed yet", "এখনো কোনো অ্যাম্বুলেন্স দেওয়া হয়নি"))
                list.forEach { car ->
                    Card(
                        Modifier.fillMaxWidth().testTag("my_amb_${car.id}"),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                    ) {
                        // Card content gets the shared states and opens dialogs by setting them.
                        AmbulanceCardContent(car, papers, editing, changed, workVm, reload, driversCar, paperCar, stats, openStats)(this)
                    }
                }
                // Shows a failed reload under the cards that are still shown. An empty list shows
                // only the empty line, not the error.
                if (list.isNotEmpty()) ErrorText(err)
            }
        }
        // Opens the edit dialog with no car, which means adding a new one.
        Button(onClick = { adding = true }, modifier = Modifier.heightIn(min = 48.dp).testTag("amb_add"), content = addAmbulanceLabel)
    }
    val edit = editing.value
    // One dialog serves both adding (edit is null) and editing. Both of its last two callbacks
    // close it and then reload.
    if (adding || edit != null) {
        // Clears both triggers, so the dialog goes away either way.
        val close = { adding = false; editing.value = null }
        AmbulanceEditDialog(edit, p, close, { close(); changed() }, { close(); changed() })
    }
    driversCar.value?.let { car ->
        val others = cars.orEmpty().filter { it.id != car.id && takesDrivers(it) }.map { it.id to carLabel(it) }
        // others lists the owner's other cars that take drivers, as id and label pairs. Closing
        // clears the dialog and reloads, because driver counts on the cards may have changed.
        StaffDialog("ambulance", car.id, carLabel(car), others) { driversCar.value = null; changed() }
    }
    // The dialog gets this car's entry from the loaded papers, if there is one. Saving closes it
    // and reloads the papers only, not the car list.
    paperCar.value?.let { car ->
        PaperDatesDialog(carLabel(car), car.id, papers?.list?.firstOrNull { it.ambulanceId == car.id },
            { paperCar.value = null }) { paperCar.value = null; papers?.retry?.invoke() }
    }
}

/** The drivers of each car that takes them, each behind its own staff button. */
@Composable
fun AmbDriversPart() {
    // A separate load of the same cars, independent of MyAmbulancesSection's list.
    var cars by remember { mutableStateOf<List<Ambulance>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableIntStateOf(0) }
    var open by remember { mutableStateOf<Ambulance?>(null) }
    // Keyed on retry. The failed-load row and closing a staff dialog both bump it.
    LaunchedEffect(retry) {
        try {
            cars = Ambulances.mine()
            err = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }
    val list = cars
    Column(Modifier.fillMaxWidth().testTag("amb_drivers"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        when {
            // As in MyAmbulancesSection, a message with retry shows only before the first
            // successful load.
            list == null && err != null -> LoadFailedRow(err, { retry++ })
            list == null -> LoadingRow()
            // Cars that do not take drivers, by takesDrivers, get no button. The note shows when
            // none does.
            list.none { takesDrivers(it) } -> OneLineEmpty(tr("Drivers can be added once a car is approved.",
                "গাড়ি অনুমোদন পেলে চালক যোগ করা যাবে।"))
            else -> list.filter { takesDrivers(it) }.forEach { car ->
                OutlinedButton(onClick = { open = car }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                    // The button shows the drivers text for the car and the car's label.
                    Text("${driversButton(car.drivers)}: ${carLabel(car)}")
                }
            }
        }
        // After a load, a later failure shows under the buttons.
        if (list != null) ErrorText(err)
    }
    open?.let { car ->
        val others = list.orEmpty().filter { it.id != car.id && takesDrivers(it) }.map { it.id to carLabel(it) }
        // Closing the dialog reloads, so the drivers text on each button is current.
        StaffDialog("ambulance", car.id, carLabel(car), others) { open = null; retry++ }
    }
}

/** The switch for sharing where the cars are, in [LocText]'s words for whoever holds it (the owner, or a car's driver):
 *  while it is on, what still keeps this phone from sending (the owner's switch, the location permission,
 *  notifications), each with its Allow; then what sharing means. */
@Composable
fun LocationSharePart(initial: LocConsent? = null) {
    // Reads the share consent once unless initial is given. Toggling saves it through
    // AmbLocationApi and stores it locally with CarLocation.remember.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var consent by remember { mutableStateOf(initial) }
    // Blocks a second toggle while a save is in flight.
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // An answer to Allow syncs the sending again, and the permissions are read anew with each sync.
    val allowLocation = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { CarLocation.kick.intValue++ }
    val allowNotify = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { CarLocation.kick.intValue++ }
    // Read at composition and again whenever kick changes, including after a toggle.
    val located = remember(CarLocation.kick.intValue) { LocationHelper.hasPermission(context) }
    val shows = remember(CarLocation.kick.intValue) { CarLocationService.canShow(context) }
    LaunchedEffect(Unit) {
        // With a consent handed in, no fetch is made.
        if (initial != null) return@LaunchedEffect
        try {
            consent = AmbLocationApi.get()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }
    Column(Modifier.fillMaxWidth().testTag("amb_location_share"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The holder's role and the share flag come from the consent. Until it loads, the holder
        // is treated as the owner and the switch as off.
        val c = consent
        val driver = c?.role == "driver"
        val on = c?.share == true
        // The loading row shows only while there is neither a consent nor an error. A failed first
        // load shows the switch in the off state.
        if (c == null && err == null) LoadingRow()
        else QuickSwitch(
            LocText.title(),
            if (driver) (if (on) LocText.driverOn() else LocText.driverOff()) else if (on) LocText.ownerOn() else LocText.ownerOff(),
            on,
            { share ->
                if (!busy) {
                    busy = true
                    err = null
                    scope.launch {
                        try {
                            // The reply becomes the shown consent, is saved on the device, and
                            // bumps kick so permissions are read again.
                            val fresh = AmbLocationApi.set(share)
                            consent = fresh
                            CarLocation.remember(context, fresh)
                            CarLocation.kick.intValue++
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            err = e.userText()
                        }
                        busy = false
                    }
                }
            },
            busy = busy,
            tag = "amb_share_switch",
        )
        if (on) {
            // For a driver, sharing stays off in effect unless the owner's share is on. The
            // warning shows while the owner's share is not true.
            if (driver && c?.ownerShare != true) Text(LocText.ownerIsOff(), color = MaterialTheme.colorScheme.error)
            if (!located) {
                Text(LocText.noPermission(), color = MaterialTheme.colorScheme.error)
                // Asks for fine and coarse together. The answer only bumps kick.
                OutlinedButton({ allowLocation.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) }) {
                    CarLocationLambda1()
                }
            }
            if (!shows) {
                Text(LocText.noNotification(), color = MaterialTheme.colorScheme.error)
                // Asks for the notification permission. The warning shows while
                // CarLocationService.canShow is false.
                OutlinedButton({ allowNotify.launch(Manifest.permission.POST_NOTIFICATIONS) }) { CarLocationLambda2() }
            }
            // Explains the notification shown while sharing. It appears only while the switch is
            // on.
            Text(LocText.notification(), style = MaterialTheme.typography.bodySmall)
        }
        // The facts about sharing always show, in both the on and off states.
        LocText.facts().forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
        ErrorText(err)
    }
}

/** Which receipts a car's row shows: dues still to collect, the day's close, or all receipts. */
internal enum class AmbRcpType { DUE, DAILY, BOOST }

/** One car's receipts panel of the given kind. */
@Composable
internal fun AmbReceiptRow(car: Ambulance, type: AmbRcpType) {
    when (type) {
        AmbRcpType.DUE -> dueReceiptsPanel(car.id)
        AmbRcpType.DAILY -> dayEndPanel(car.id)
        AmbRcpType.BOOST -> allReceiptsPanel(car.id)
    }
}

/** Receipts by car: a chip per car when there are several, then [content] for the picked one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AmbReceipts(cars: List<Ambulance>, content: @Composable (Ambulance) -> Unit) {
    val pick = remember { mutableStateOf<String?>(null) }
    // The chosen id is kept across list changes. If that car is gone, the first car is shown.
    val car = cars.firstOrNull { it.id == pick.value } ?: cars.firstOrNull()
    // No cars means no receipts yet. The hint shows and nothing else is drawn.
    if (car == null) {
        OneLineEmpty(tr("Receipts show once a car is approved.", "গাড়ি অনুমোদন পেলে রসিদ দেখা যাবে।"))
        return
    }
    // Chips appear only when there are two or more cars. They write the chosen id into pick.
    if (cars.size > 1) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { AmbReceiptChips(cars, car.id, pick)(this) }
    Text(carLabel(car), fontWeight = FontWeight.SemiBold)
    content(car)
}
