/*
 * Builds the provider workspace for chamber and home-care types on the shared work frame.
 * ChamberHubScreen sends home-role types to NurseHub; otherwise it turns feature switches into a
 * flag context, then passes pane fit rules, footer settings, extra parts and a pane body to
 * WorkFrame. The receipt panes pick their content from a segment string: a payments card, an
 * invoice panel with all or only due receipts, or the end-of-day screen with a CSV export.
 * PatientsList loads appointments once and folds them into one row per patient. Both hubs navigate
 * by writing a route string into WorkNav.target.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.HomeBookingsPane
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.HomePageChips
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.packages.PkgGate
import com.garreto.blood.invoice.BizInvoicesPanel
import com.garreto.blood.invoice.DayEndScreen
import com.garreto.blood.invoice.ReceiptsCsvExport
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.pay.PayGate
import com.garreto.blood.work.ChamberTabs
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.WorkFrame
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.WorkViewModel
import com.garreto.blood.work.rememberChamberUnits
import com.garreto.blood.work.info.BadgePart
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.info.ReviewsPart
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.WorkMenus
import com.garreto.blood.work.report.HomeAccounts
import com.garreto.blood.work.report.HomeCallLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Provider workplace hub for a chamber vertical (`type`), built on the shared work frame.
 */
@Composable
fun ChamberHubScreen(type: String, profile: Profile, biz: MyBiz?, onBack: () -> Unit, onSwitch: (String) -> Unit) {
    // Home-care types use the nurse hub instead.
    val hubRole = WorkMenus.proRole(type)
    // A home role hands the whole screen to NurseHub and returns, so none of the chamber state
    // below is created for that type.
    if (hubRole == "home") { NurseHub(type, profile, biz, onBack, onSwitch); return }
    // live is true when either the audio-call or the video-appointment feature is on; it goes into
    // ChamberFlags.ctx with the home-care and pay switches, and the flag strings read below come
    // from that context.
    val ac = HomeCare.rememberOn(); val bz=PayGate.rememberBiz("chamber"); val live=featureOn("calls_audio")||featureOn("appt_video")
    val ctx = ChamberFlags.ctx(type, ac, bz, live)
    val writesRx = "writesRx" in ctx.flags
    // Diet writing is only considered when prescriptions are off, so writesRx and writesDiet are
    // never both true.
    val writesDiet = !writesRx && Practice.writesDiet(type)
    // Packages need both conditions: the type must be listed in PkgGate.TYPES and the pro_packages
    // feature must be on.
    val pkgOn = type in PkgGate.TYPES && featureOn("pro_packages")
    val pay = "payOn" in ctx.flags
    val homeVisits = "homeVisits" in ctx.flags
    // With no logged-in user the id falls back to an empty string, and that value still reaches
    // the reviews part and the panes.
    val uid = LoginGate.uid.value ?: ""
    val vm = viewModel<WorkViewModel>()
    val form = rememberChamberForm(type, profile)
    // Chambers the queue reports; those the menu lacks get a tab of their own.
    val queueChambers = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val units = rememberChamberUnits(biz)
    // Tabs are recomputed on every composition, so a new value in queueChambers recomposes the
    // screen and can add chamber tabs.
    val tabs = ChamberTabs.of(units, queueChambers.value)
    // Bumped by the frame's reload; the panes read it to repaint.
    val reload = remember { mutableIntStateOf(0) }
    // settings is a composable lambda; the footer slot calls it with its column scope, the current
    // part and the go navigator.
    val settings = chamberHubSettings(form, vm, homeVisits, uid, type, profile, hubRole)
    // Routes are plain strings; NurseHub builds ones like "bookings/new?id=7" on the same target.
    val go: (String) -> Unit = { WorkNav.target.value = it }
    WorkFrame(biz, hubRole, ctx, onBack, onSwitch, { reload.intValue++ }, queueTabs = tabs,
        // Receipts, accounts and the home log/receipts/payments panes scroll as a whole;
        // the other panes manage their own scrolling.
        fitOf = { k -> when {
            // For example, main "home" with sub "log" scrolls as a whole, while main "home" with
            // sub "bookings" falls through to SELF.
            k.main == "receipts" || k.main == "accounts" -> PaneFit.SCROLL
            k.main == "home" && (k.sub == "log" || k.sub == "receipts" || k.sub == "payments") -> PaneFit.SCROLL
            else -> PaneFit.SELF
        } },
        footerSlot = { part, _, _ -> Column { settings(this, part, go) } },
        extraSlot = { part, _ -> if (biz != null) when (part) {
            "preview" -> PreviewPart(biz); "badge" -> BadgePart()
            "reviews" -> ReviewsPart("chamber", bizId = uid); "homeRatings" -> ReviewsPart("home")
        } }) { key, _, modifier ->
        if (biz != null) Column(modifier) {
            // The pane body and the extra parts render only when biz is non-null; with no biz the
            // frame gets an empty column.
            ChamberHubScreen6(uid, writesRx, writesDiet, type, pkgOn, pay, reload, queueChambers, biz, units, profile)(this, key, go)
        }
    }
}

/**
 * A null or unknown segment falls to the full invoice list, so the pane always shows something.
 */
@Composable
internal fun ChamberReceipts(seg: String?, chamberId: String) = Column(
    Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
    horizontalAlignment = Alignment.Start) {
    // The "day" segment stacks two panes: the end-of-day summary followed by the CSV export for
    // the same chamber.
    when (seg) {
        "payments" -> BizPayCard("chamber", null, testTag = "chamber_pay_card",
            subtitle = tr("Match the fees patients tell you about and see all payments.", "রোগীর জানানো ফি মেলানো আর সব পেমেন্ট।"))
        "due" -> BizInvoicesPanel("chamber", chamberId, dueOnly = true)
        "day" -> { DayEndScreen("chamber", chamberId); ReceiptsCsvExport("chamber", chamberId) }
        else -> BizInvoicesPanel("chamber", chamberId)
    }
}

/** Home-care payments card. */
@Composable
private fun HomePayCard(hp: String) = BizPayCard("home", hp, testTag = "home_pay_card",
    subtitle = tr("Match the advance or fee patients send online and see all payments.", "রোগীর অনলাইনে পাঠানো অগ্রিম বা ফি মেলানো আর সব পেমেন্ট।"))

/** Home-care payments pane: the payments card in a padded column. */
@Composable
internal fun HomePayments(hp: String) = Column(
    Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
    HomePayCard(hp)
}

/**
 * Same segment rules as ChamberReceipts, but for the "home" kind keyed by hp, and the payments
 * segment goes through HomePayCard.
 */
@Composable
private fun HomeReceipts(seg: String?, hp: String) = Column(
    Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
    horizontalAlignment = Alignment.Start) {
    when (seg) {
        "payments" -> HomePayCard(hp)
        "due" -> BizInvoicesPanel("home", hp, dueOnly = true)
        "day" -> { DayEndScreen("home", hp); ReceiptsCsvExport("home", hp) }
        else -> BizInvoicesPanel("home", hp)
    }
}

/**
 * Home-care receipts pane with a local segment picker (all / due / end of day).
 */
@Composable
internal fun HomeVisitReceipts(hp: String) {
    // rememberSaveable keeps the chosen segment across configuration changes; it starts at "all".
    val sub = rememberSaveable { mutableStateOf("all") }
    Column(Modifier.testTag("home_receipts"),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp), Alignment.TopStart) {
            // "all" has no case of its own in homeReceiptSegLabel and gets the else label "All
            // receipts".
            HomePageChips(listOf("all", "due", "day"), sub.value, ::homeReceiptSegLabel, "home_inv_") { sub.value = it }
        }
        // Keying on the segment throws away the old pane's remembered state, so each segment
        // starts fresh.
        key(sub.value) { HomeReceipts(sub.value, hp) }
    }
}

/** Label for a home receipts segment. */
fun homeReceiptSegLabel(seg: String): String = when (seg) {
    "due" -> tr("Due", "বাকি")
    "day" -> tr("End of day", "দিনের শেষ")
    else -> tr("All receipts", "সব রসিদ")
}

/**
 * Home-care (nurse/caregiver) workspace on the shared work frame.
 */
@Composable
private fun NurseHub(type: String, profile: Profile, biz: MyBiz?, onBack: () -> Unit, onSwitch: (String) -> Unit) {
    if (!HomeCare.rememberOn()) { ChamberEditScreen(type, profile, onBack); return } // home care off: setup form only
    val uid = LoginGate.uid.value ?: ""
    val vm = viewModel<WorkViewModel>()
    val form = rememberChamberForm(type, profile)
    // Read by key(reloadKey) in the pane body; each increment from the frame's reload callback
    // rebuilds the pane.
    var reloadKey by remember { mutableIntStateOf(0) }
    // The menu context is always "approved" here, unlike the chamber hub, which derives its flags.
    val ctx = MenuCtx("approved")
    val go: (String) -> Unit = { WorkNav.target.value = it }
    WorkFrame(biz, "home", ctx, onBack, onSwitch, { reloadKey++ },
        fitOf = { k -> if (k.main == "bookings") PaneFit.SELF else PaneFit.SCROLL },
        footerSlot = { part, _, _ -> Column { NurseHubLambda4(form, vm, uid)(this, part, go) } },
        extraSlot = { part, _ -> if (biz != null) when (part) {
            "preview" -> PreviewPart(biz)
            "badge" -> BadgePart()
            "reviews" -> ReviewsPart("home")
        } }) { k, _, modifier ->
      Column(modifier) {
        // Keyed on the reload counter so a reload rebuilds the pane.
        key(reloadKey) {
            // A main key with no case here renders an empty column.
            when (k.main) {
                "log" -> HomeCallLog(k.sub ?: "all")
                "receipts" -> HomeReceipts(k.sub, uid)
                "bookings" -> {
                    // Bookings open on the "new" segment when the route gives no sub.
                    val seg = k.sub ?: "new"
                    // The callback rebuilds the route: segment "done" with id "42" gives
                    // "bookings/done?id=42", and a null id gives just "bookings/done".
                    HomeBookingsPane(seg, k.id, { s, id -> go("bookings/$s" + (id?.let { "?id=$it" } ?: "")) })
                }
                "accounts" -> HomeAccounts(k.sub ?: "calls")
            }
        }
      }
    }
}

/**
 * The provider's patients: confirmed and completed visits grouped per patient,
 * newest last visit first, each row with the visit count, last visit and phone.
 */
@Composable
internal fun PatientsList(top: (@Composable () -> Unit)? = null) {
    // The context is passed to each patient row builder.
    val context = LocalContext.current
    val appts = remember { mutableStateOf<List<Appointment>?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, the load runs once when the list enters composition; it is not retried after
    // a failure.
    LaunchedEffect(Unit) {
        val res: Result<List<Appointment>> = try { Result.success(Appointments.list()) } catch (e: Throwable) {
            // Cancellation propagates; a timeout counts as a failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On failure only the error text is set and appts stays null.
        res.onSuccess { appts.value = it }.onFailure { e -> err.value = e.userText() }
    }
    // The grouping reruns only when the loaded list changes.
    val pats = remember(appts.value) {
        // Only appointments where this user is the provider and the status is confirmed or
        // completed count; pending or cancelled ones are dropped.
        val src = (appts.value ?: emptyList()).filter { it.role == "provider" && it.status in listOf("confirmed", "completed") }
        // Patients are grouped by otherKey, or by name when the key is blank, so two keyless
        // patients with the same name merge. Each row takes the first visit's name, the visit
        // count, the latest date and the first non-blank phone, or an empty string.
        src.groupBy { it.otherKey.ifBlank { it.otherName } }.map { (_, g) ->
            Pat(g.first().otherName, g.size, g.maxOf { it.date }, g.firstOrNull { it.otherPhone.isNotBlank() }?.otherPhone ?: "")
        }.sortedByDescending { it.last }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Optional content pinned above the list.
        if (top != null) item { PatientsListItem1(top)(this) }
        // The error item sits above the list content, so with a failed load it appears right
        // before the empty state.
        err.value?.let { item { PatientsListError(err)(this) } }
        when {
            // Loading shows only while neither the list nor an error has arrived. After a failed
            // load the list stays null, so pats is empty and the empty state shows under the error.
            appts.value == null && err.value == null -> item(content = ChamberHubSlots.loadingItem)
            pats.isEmpty() -> item(content = ChamberHubSlots.noPatientsItem)
            else -> items(pats.size) { i -> PatientsListItemsDefault4(pats, context)(this, i) }
        }
    }
}
