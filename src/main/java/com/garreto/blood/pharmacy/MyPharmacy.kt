/*
 * Builds the pharmacy's work screen in Compose and the smaller cards and forms that screen uses.
 * MyPharmacyPanel loads the shop record, the orders queue, the home summary and the medicine-find
 * badge in coroutine effects, then hands the results to WorkFrame's slots and panes. While editing
 * is on, the panel returns early and shows ShopEditScreen instead; saving there bumps the reload
 * counter, so every load keyed on it runs again. Helper composables receive the panel's
 * MutableState holders rather than plain values, so they can read and write the same reload, home
 * and order state. PharmacyHoursPart edits only hours and closed days, ShopAboutCard and ShopTab
 * render the shop's details, and StockTransfersPart lists transfers once.
 */
package com.garreto.blood.pharmacy

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.ambulance.StatusReasonLine
import com.garreto.blood.ambulance.closedDaysText
import com.garreto.blood.ambulance.statusText
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.doctor.appointment.rememberResumed
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.ShiftEndDialog
import com.garreto.blood.invoice.invOn
import com.garreto.blood.pay.PayGate
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.rx.PharmacyHome
import com.garreto.blood.rx.RxNet
import com.garreto.blood.settings.ChipRows
import com.garreto.blood.shop.counter.deskLockNow
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.ShopTransfer
import com.garreto.blood.shop.stock.StockLots
import com.garreto.blood.shop.stock.TransfersCard
import com.garreto.blood.lab.refreshLastBadge
import com.garreto.blood.work.CT
import com.garreto.blood.work.ChangeNote
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.QuickSwitch
import com.garreto.blood.work.SegList
import com.garreto.blood.work.ShopCloseCard
import com.garreto.blood.work.ShopFacts
import com.garreto.blood.work.StaffPerms
import com.garreto.blood.work.StaffSession
import com.garreto.blood.work.StateWhys
import com.garreto.blood.work.WorkFrame
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.WorkMenus
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The pharmacy's panel: shop, orders and the shift ceremonies inside one
 * WorkFrame. A staff member sits their permission ticks; on a desk device the
 * owner gets the catalogue's full tick set.
 */
@Composable
fun MyPharmacyPanel(
    profile: Profile,
    biz: MyBiz?,
    onBack: (() -> Unit)?,
    onSwitch: (String) -> Unit,
    desk: Boolean = false,
) {
    // The synchronous permission snapshot: a staff card for a pharmacy
    // carries the ticks this device may show.
    val ss = StaffSession
    // The card is read on each composition. A card of any other kind leaves perms null, and that
    // makes staff false below.
    val sCard = ss.current.value
    val citizenCard = sCard?.takeIf { it.kind == "pharmacy" }
    val perms = citizenCard?.perms?.toSet()
    // Staff means only that a pharmacy card exists: a card whose perms list is empty still gives
    // an empty, non-null set and counts as staff.
    val staff = perms != null
    var shop by remember { mutableStateOf<Pharmacy?>(null) }
    var loaded by remember { mutableStateOf(false) }
    // Bumped to re-run the loads below.
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    val editingState = remember { mutableStateOf(false) }
    var editing by editingState
    var adding by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    val infoState = remember { mutableStateOf<String?>(null) }
    var infoMsg by infoState
    // The home, orders and error holders are passed to helper composables, which may write to them
    // as well as read them.
    val homeState = remember { mutableStateOf<PharmacyHome?>(null) }
    var home by homeState
    val ordersState = remember { mutableStateOf<SegList<PharmOrder>?>(null) }
    var orders by ordersState
    val ordersErrState = remember { mutableStateOf<String?>(null) }
    var ordersErr by ordersErrState
    var unanswered by remember { mutableIntStateOf(0) }
    // The key of the pane on screen, written by the pane's own effect. The ticker, the deep-link
    // effect and the orders load all depend on it.
    val atState = remember { mutableStateOf(WorkKey()) }
    var at by atState
    // Saved state keeps the shift-end dialog open across a configuration change, which plain
    // remember would lose.
    var shiftEnd by rememberSaveable { mutableStateOf(false) }
    val invoicesOn = invOn(InvoiceFeatures.key("pharmacy"))
    val scope = rememberCoroutineScope()
    val resumed = rememberResumed()
    // A 60-second pull while the online orders pane is on screen.
    var ordersTick by remember { mutableIntStateOf(0) }
    // A change in resumed or at.main cancels the loop and starts it again, so leaving the online
    // pane or going to the background stops the ticks. For example, three minutes on the online
    // pane give three ticks, and each tick reloads the orders below.
    LaunchedEffect(resumed, at.main) {
        if (resumed && at.main == "online") {
            while (true) {
                delay(60_000)
                ordersTick += 1
            }
        }
    }
    // Follow a deep link into the orders to its rail place.
    LaunchedEffect(at, orders) {
        // A null place leaves navigation alone. The effect runs again whenever the key or the
        // loaded rows change.
        val rail = PharmacyPage.orderPlace(at, orders?.items)
        if (rail != null) WorkNav.target.value = rail
    }
    // True on the online pane, and on the counter pane only for its pickup sub-pane. Any other
    // counter sub-pane does not load orders.
    val ordersHere = at.main == "online" ||
        (at.main == "counter" && at.sub == "pickup")
    // This may be null. The load passes null straight to the network call but records the queue
    // under the name "all".
    val orderMode = PharmacyPage.orderMode(at)
    // Which queue the cached orders belong to — a switch of queue clears the old rows.
    var ordersOf by remember { mutableStateOf<String?>(null) }
    // A change in any key cancels a running load before the next one starts, so a slow old
    // response cannot land after a new one.
    LaunchedEffect(reload, ordersTick, ordersHere, orderMode, shop?.status) {
        // Orders load only while an orders pane is on screen, for a working
        // shop and with the orders permission.
        if (!ordersHere) return@LaunchedEffect
        if (shop?.status !in PharmacyPage.WORKING || !StaffSession.can("orders")) return@LaunchedEffect
        val mode = orderMode ?: "all"
        // On a switch from one mode to another, the old rows are dropped at once. A refresh of the
        // same mode keeps its rows visible until the new ones arrive.
        if (ordersOf != mode) {
            orders = null
            ordersErr = null
        }
        // A cancellation from a key change is rethrown so the effect ends quietly. A timeout is a
        // cancellation too, but here it is treated as an ordinary failure.
        val result = try {
            Result.success(RxNet.pharmacyOrders(orderMode))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                orders = it
                ordersErr = null
                // The queue name is recorded only on success, so after a failed first load of a
                // new mode the next attempt clears the rows again.
                ordersOf = mode
            }
            .onFailure {
                // Keep the queue already on screen; only a first-load failure shows the error.
                if (orders == null) ordersErr = it.userText()
            }
    }
    // Runs on first composition and on each reload. The home summary and the badge come after the
    // shop in sequence, because both depend on the shop's status.
    LaunchedEffect(reload) {
        val mine = try {
            Result.success(Pharmacies.mine())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        mine
            .onSuccess {
                shop = it
                errorMsg = null
                // The head reads the work summary's copy of the pharmacy: a status changed since (an approval) is brought there too.
                if (MyWork.summary.value.pharmacies.firstOrNull { p -> p.id == it?.id }?.let { p -> p.status != it?.status } == true) refreshLastBadge()
            }
            .onFailure { errorMsg = it.userText() }
        // Set after a failure as well, so the header stops waiting either way. A failed first load
        // leaves shop null, which can show the open button.
        loaded = true
        // With no shop or a status outside the working set, the home summary and the find badge
        // are not fetched.
        if (shop?.status !in PharmacyPage.WORKING) return@LaunchedEffect
        if (StaffSession.can("orders")) {
            val fresh = try {
                Result.success(RxNet.pharmacyHome())
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // A failed home fetch is dropped without a message and leaves the previous summary in
            // place.
            fresh.onSuccess { home = it }
        }
        // The unanswered medicine-find requests badge.
        val finds = try {
            Result.success(MedFind.requests())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A muted list zeroes the badge. Otherwise only requests without an answer count: five
        // requests, two of them answered, give 3.
        finds.onSuccess { (requests, muted) ->
            unanswered = if (muted) 0 else requests.count { it.answer == null }
        }
    }
    // The edit form replaces the whole panel. The return below skips WorkFrame and the shift
    // dialog, and the back handler exists only while editing.
    if (editing) {
        BackHandler {
            editing = false
            adding = false
        }
        // Only an edit of an existing shop moves the rail to the about page; finishing an add
        // leaves navigation as it was.
        val goAbout = { if (!adding) WorkNav.target.value = "info/about" }
        ShopEditScreen(
            if (adding) null else shop,
            profile,
            {
                goAbout()
                editing = false
                adding = false
            },
            { msg: String ->
                goAbout()
                editing = false
                // The refresh is read before adding is cleared, and it runs in the panel's scope,
                // which outlives the edit form.
                if (adding) scope.launch { StaffSession.refresh() }
                adding = false
                infoMsg = msg
                reload++
            },
            adding,
        )
        return
    }
    // Drops the cached orders and home summary so no pane shows data from before the shop changed,
    // then reloads and refreshes the staff session. Unit is returned so the lambda fits a
    // (String?) -> Unit parameter.
    val shopDone = { msg: String? ->
        infoMsg = msg
        orders = null
        home = null
        reload++
        scope.launch { StaffSession.refresh() }
        Unit
    }
    val me = shop
    val payOn = PayGate.rememberBiz("pharmacy")
    // On a desk the owner gets the catalogue's full tick set.
    val ownerGlyphs: Set<String>? = if (desk && ss.current.value?.owner == true)
        StaffPerms.catalogue("pharmacy")?.ticks?.toSet() else perms
    // A desk always ends with a set, empty at worst. Off the desk, an owner gets null and a staff
    // member gets their ticks.
    val ticks = if (desk) ownerGlyphs ?: emptySet() else perms
    // Holds the shop status, the ticks, the desk flag and a flag set: "payOn" when the pay gate is
    // on, "phoneApp" when the desktop feature is on.
    val ctx = MenuCtx(
        me?.status,
        ticks,
        desk,
        buildSet {
            if (payOn) add("payOn")
            if (Features.on("desktop")) add("phoneApp")
        },
    )
    // Only staff and desk devices ask WorkMenus for a role; an owner on a phone always uses the
    // "pharmacy" role.
    val deviceRole = if (staff || desk) WorkMenus.deviceRole("pharmacy") else "pharmacy"
    val twoPane = isTwoPane()
    val notes: @Composable ColumnScope.() -> Unit = {
        ErrorText(errorMsg)
        InfoText(infoMsg)
    }
    // The state explanation is built only on a desk, and only once a shop has loaded.
    val why = if (desk && me != null) StateWhys.shopNow(ShopFacts.of(me)) else null
    WorkFrame(
        biz,
        deviceRole,
        ctx,
        onBack,
        onSwitch,
        { reload++ },
        counts = mapOf("finds" to unanswered),
        fitOf = { k: WorkKey -> PharmacyPage.fit(k, twoPane) },
        onTarget = { t: String ->
            when (t) {
                "shift" -> {
                    // Handled targets return true. Edit opens only for an owner off the desk with
                    // a loaded shop, yet still reports it handled.
                    shiftEnd = true
                    true
                }
                "edit" -> {
                    if (!staff && !desk && shop != null) editing = true
                    true
                }
                "add" -> {
                    if (!desk) {
                        adding = true
                        editing = true
                    }
                    true
                }
                else -> {
                    // Any other target triggers a reload and returns false, which leaves the
                    // target to the frame.
                    reload++
                    false
                }
            }
        },
        headerSlot = { _ -> Column {
            notes()
            // The open button waits for the first load to finish and appears only for an owner on
            // a phone who has no shop yet.
            if (loaded && me == null && !staff && !desk) {
                Button(onClick = { editing = true }) {
                    Text(tr("Open a pharmacy", "ফার্মেসি খুলুন"))
                }
            }
        } },
        footerSlot = { part, _, _ ->
            Column { MyPharmacyPanel14(notes, me, biz, reloadState, homeState, infoState)(this, part) }
        },
        extraSlot = { part, _ ->
            Column { MyPharmacyPanel15(notes, me, biz, shopDone, editingState, reloadState, homeState)(this, part) }
        },
        bodySlot = { _ ->
            if (me != null) Column { ShopTab(me, home, false, { editing = true }, shopDone, { reload++ }) }
        },
        why = why,
        pane = { key: WorkKey, _, m ->
            LaunchedEffect(key) { at = key }
            Column(m) {
                // The orders error shows only while there are no rows. Refresh failures over a
                // queue already on screen stay hidden, matching the load's failure rule.
                if (orders == null) ErrorText(ordersErr)
                myPharmacyPanelWork(
                    me, atState, ordersState, ordersErrState, reloadState, invoicesOn, staff, desk, homeState,
                )(this, key) { WorkNav.target.value = it }
            }
        },
    )
    // Only on a desk does the dialog get the extra callback that closes it and locks the desk;
    // everywhere else that argument is null.
    if (shiftEnd && me != null) {
        ShiftEndDialog(
            "pharmacy", me.id,
            if (desk) {
                {
                    shiftEnd = false
                    deskLockNow(scope)
                }
            } else null,
            { shiftEnd = false },
        )
    }
}

@Composable
fun PharmacyHoursPart(
    s: Pharmacy, onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on the shop, so a new shop object, such as one reloaded after a save, resets the
    // fields to its values. Blank times fall back to 09:00 and 23:00.
    val open24 = remember(s) { mutableStateOf(s.open24) }
    val openAt = remember(s) { mutableStateOf(s.openAt.ifBlank { "09:00" } ) }
    val closeAt = remember(s) { mutableStateOf(s.closeAt.ifBlank { "23:00" } ) }
    val days = remember(s) { mutableStateOf(s.closedDays.toSet()) }
    val picker = remember { mutableIntStateOf(0) } // 1 = open, 2 = close
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().testTag("pharm_hours_part"),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(tr("Opening hours", "খোলার সময়"), fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium)
        QuickSwitch(tr("Open 24 hours", "২৪ ঘণ্টা খোলা"), null, open24.value,
            { open24.value = it; info.value = null }, tag = "pharm_open24")
        // Turning on 24 hours hides the time buttons but keeps the times they held, so turning it
        // off again restores them.
        if (!open24.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = { picker.intValue = 1 },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("pharm_open_at")) {
                    Text(tr("Opens ", "খোলে ") + Weekdays.time(openAt.value))
                }
                OutlinedButton(onClick = { picker.intValue = 2 },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("pharm_close_at")) {
                    Text(tr("Closes ", "বন্ধ ") + Weekdays.time(closeAt.value))
                }
            }
        }
        Text(tr("Weekly closed days (if any)", "সাপ্তাহিক বন্ধ (থাকলে)"),
            style = MaterialTheme.typography.labelLarge)
        // Chips are keyed by weekday numbers as strings and parsed back with toInt when tapped.
        ChipRows(Weekdays.ORDER.map { it.toString() },
            days.value.map { it.toString() }.toSet(), 4,
            { Weekdays.short(it.toInt()) },
            {
                val d = it.toInt()
                // At most six closed days: a shop open no day of the week is refused.
                days.value = if (d in days.value) days.value - d else
                    if (days.value.size < 6) days.value + d else days.value
                info.value = null
            })
        ErrorText(err.value)
        InfoText(info.value)
        // Equal times are refused only when the shop is not open all day. The defaults 09:00 and
        // 23:00 pass, but 10:00 and 10:00 show the error.
        Button(onClick = {
            err.value = if (!open24.value && openAt.value == closeAt.value)
                tr("Pick both the opening and the closing time",
                    "খোলা আর বন্ধের সময় দুটোই দিন") else null
            if (err.value == null) {
                // Busy disables the button until the save ends, so a second tap cannot start a
                // second save. The save receives the holders, not their values.
                busy.value = true; info.value = null
                scope.launch {
                    savePharmacyHours(s, open24, openAt, closeAt, days, onSaved, info, err, busy)
                }
            }
        }, enabled = !busy.value, modifier = Modifier.fillMaxWidth()
            .heightIn(min = 48.dp).testTag("pharm_hours_save")) {
            ButtonContent(busy.value, tr("Save", "সেভ করুন"))
        }
    }
    if (picker.intValue != 0) {
        // The stored time is split on the colon into hour and minute; a part that is missing or
        // not a number reaches the popup as null.
        val parts = (if (picker.intValue == 1) openAt.value else closeAt.value).split(":")
        TimePickerPopup(
            parts.getOrNull(0)?.toIntOrNull(), parts.getOrNull(1)?.toIntOrNull(),
            { h: Int, m: Int ->
                if (picker.intValue == 1) openAt.value = Weekdays.hhmm(h, m)
                else closeAt.value = Weekdays.hhmm(h, m)
                // A new pick clears any earlier saved note; closing the popup sets the picker back
                // to 0.
                info.value = null
            }, { picker.intValue = 0 },
            tr(if (picker.intValue == 1) "Opens at" else "Closes at",
                if (picker.intValue == 1) "খোলে" else "বন্ধ হয়"))
    }
}

@Composable
fun ShopAboutCard(s: Pharmacy, onEdit: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Staff who are not the owner get no Edit button.
    val counter = StaffSession.notOwner
    Card(
        modifier = Modifier.testTag("pharm_info"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(s.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(statusText(s.status), color = cs.primary, style = MaterialTheme.typography.labelLarge)
            StatusReasonLine(s.status, s.statusReason)
            ChangeNote(s.change)
            // The hours line appears only when hours text exists. A blank closed-days text is
            // filtered out, so the line then shows the hours alone, without the separator.
            if (!s.hoursText.isNullOrBlank())
                IconLine(R.drawable.ic_schedule,
                    listOf(s.hoursText, closedDaysText(s.closedDays)).filter { it.isNotBlank() }
                        .joinToString(" · "))
            IconLine(R.drawable.ic_call, phoneText(s.phone))
            if (!s.address.isNullOrBlank()) IconLine(R.drawable.ic_location_on, s.address)
            if (s.status == "pending") SmallNote(tr("You'll appear in the list after approval.",
                "অনুমোদনের পর তালিকায় দেখাবে।"))
            if (!counter) OutlinedButton(onEdit, modifier = Modifier.fillMaxWidth()) {
                Text(tr("Edit", "সম্পাদনা"))
            }
            // The appeal button is for suspended or rejected shops and only when the viewer is not
            // a staff member.
            if ((s.status == "suspended" || s.status == "rejected") && !StaffSession.member)
                com.garreto.blood.support.AppealButton("pharmacy")
        }
    }
}

/** Open or edit a pharmacy. On edit every field is pre-filled from the
 *  pending request when there is one, the live columns otherwise. */
@Composable
private fun ShopEditScreen(
    existing: Pharmacy?,
    profile: Profile,
    onBack: () -> Unit,
    onSaved: (String) -> Unit,
    adding: Boolean = false,
) {
    val scope = rememberCoroutineScope()
    // A pending shop is edited as its request, not as the live columns.
    val form = existing?.pendingForm ?: existing
    val context = LocalContext.current
    // Remember without keys runs the area setup once while this screen stays composed.
    remember { Areas.ensure(context) }
    val name = remember { mutableStateOf(form?.name ?: "") }
    val licence = remember { mutableStateOf(form?.licenseNo ?: "") }
    // A new shop has no form, so phone and district come from the profile and the other fields
    // take their defaults.
    val phone = remember { mutableStateOf(form?.phone ?: profile.phone) }
    val district = remember { mutableStateOf(form?.district ?: profile.placeName) }
    val upazila = remember { mutableStateOf(form?.upazilaId) }
    val address = remember { mutableStateOf(form?.address ?: "") }
    // The map pin starts empty even on an edit. The saved location is passed on only as the
    // hasLocation flag.
    val lat = remember { mutableStateOf<Double?>(null) }
    val lng = remember { mutableStateOf<Double?>(null) }
    val pinPlace = remember { mutableStateOf<String?>(null) }
    val open24 = remember { mutableStateOf(form?.open24 ?: false) }
    val openAt = remember { mutableStateOf(form?.openAt?.ifBlank { "09:00" } ?: "09:00") }
    val closeAt = remember { mutableStateOf(form?.closeAt?.ifBlank { "23:00" } ?: "23:00") }
    // Delivery is on for a new shop, and the discount starts at "0".
    val deliver = remember { mutableStateOf(form?.delivery ?: true) }
    val dNote = remember { mutableStateOf(form?.deliveryNote ?: "") }
    val sale = remember { mutableStateOf(form?.discount?.toString() ?: "0") }
    // Blank means no minimum spend / no free-delivery threshold.
    val saleMin = remember { mutableStateOf(form?.takeIf { it.discountMin > 0 }?.discountMin?.toString() ?: "") }
    val freeOver = remember { mutableStateOf(form?.takeIf { it.freeDeliveryOver > 0 }?.freeDeliveryOver?.toString() ?: "") }
    val saleNote = remember { mutableStateOf(form?.discountNote ?: "") }
    val closed = remember { mutableStateOf(form?.closedDays?.toSet() ?: emptySet<Int>()) }
    // The document photos and the terms tick of the fuller form.
    val docs = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val agreed = remember { mutableStateOf(false) }
    // Which edge the time popup is picking: 0 none, 1 open, 2 close.
    val picker = remember { mutableIntStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val hasLocation = existing?.hasLocation == true
    Scaffold(topBar = { BackTopBar(tr(
        if (existing == null) "Open a pharmacy" else "Edit pharmacy",
        if (existing == null) "ফার্মেসি খুলুন" else "ফার্মেসি বদলান",
    ), onBack) }) { pad ->
        ShopEditScreenContent(
            pad, existing, name, licence, phone, district, upazila, address, lat, lng, pinPlace,
            deliver, dNote, open24, picker, openAt, closeAt, closed, sale, saleMin, freeOver, saleNote,
            docs, agreed, err, busy, hasLocation, adding, scope, onSaved,
        )
    }
    // The same popup as in the hours part, but a pick here does not clear any message.
    if (picker.intValue != 0) {
        val parts = (if (picker.intValue == 1) openAt.value else closeAt.value).split(":")
        TimePickerPopup(
            parts.getOrNull(0)?.toIntOrNull(), parts.getOrNull(1)?.toIntOrNull(),
            { h: Int, m: Int ->
                if (picker.intValue == 1) openAt.value = Weekdays.hhmm(h, m)
                else closeAt.value = Weekdays.hhmm(h, m)
            }, { picker.intValue = 0 },
            tr(if (picker.intValue == 1) "Opens at" else "Closes at",
                if (picker.intValue == 1) "খোলে" else "বন্ধ হয়"))
    }
}

/** A pharmacy's own shop tab: the about card, the QR and missed-call cards
 *  of an approved shop, and the close card for the owner. */
@Composable
fun ShopTab(
    s: Pharmacy,
    home: PharmacyHome?,
    desk: Boolean, onEdit: () -> Unit,
    onClosed: (String?) -> Unit, onChanged: (String?) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // Staff who are not the owner see neither the Edit button nor the close card.
    val counter = StaffSession.notOwner
    Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Column(Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(s.name, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium)
            Text(statusText(s.status), color = cs.primary,
                style = MaterialTheme.typography.labelLarge)
            StatusReasonLine(s.status, s.statusReason)
            ChangeNote(s.change)
            if (!s.hoursText.isNullOrBlank()) IconLine(R.drawable.ic_schedule,
                listOf(s.hoursText, closedDaysText(s.closedDays)).filter { it.isNotBlank() }
                    .joinToString(" · "))
            IconLine(R.drawable.ic_call, phoneText(s.phone))
            if (s.status == "pending") SmallNote(tr(
                "You'll appear in the list after approval.",
                "অনুমোদনের পর তালিকায় দেখাবে।"))
            if (!counter) OutlinedButton(onEdit, modifier = Modifier.fillMaxWidth())
            { Text(tr("Edit", "সম্পাদনা")) }
            if ((s.status == "suspended" || s.status == "rejected") && !StaffSession.member)
                com.garreto.blood.support.AppealButton("pharmacy")
        }
    }
    // The QR card needs an approved shop and a loaded home summary. The missed-call card also
    // needs the orders permission.
    if (s.status == "approved" && home != null) {
        PharmacyQrCard(home)
    }
    if (s.status == "approved" && StaffSession.can("orders") && home != null)
        PharmacyMissedCard(home, onChanged)
    // The close card reports through onClosed, which the panel wires to shopDone so that closing
    // reloads everything.
    if (!counter) ShopCloseCard(
        "pharmacy", s.status, onClosed, false)
}

/** The stock sent between this owner's shops, read-only. */
@Composable
fun StockTransfersPart() {
    val list = remember { mutableStateOf<List<ShopTransfer>?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    // The Unit key loads the list once each time this part enters composition; nothing here loads
    // it again.
    LaunchedEffect(Unit) {
        val result = try {
            Result.success(StockLots.transfers())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { (lots, _) ->
                list.value = lots
                err.value = null
            }
            .onFailure {
                err.value = it.userText()
            }
    }
    val xs = list.value
    // No list with an error shows the error, while no list without one shows nothing as it loads.
    // An empty list shows one line, and a non-empty list shows the card with the stock cache, or
    // an empty one when there is no cache.
    when {
        xs == null && err.value != null ->
            ErrorText(err.value)
        xs == null -> {}
        xs.isEmpty() -> OneLineEmpty(
            tr("Nothing sent between shops yet",
                "দোকানের মধ্যে এখনো কিছু পাঠানো হয়নি"))
        else -> ShopStock.cache.value.orEmpty().let {
            TransfersCard(xs, it)
        }
    }
}
