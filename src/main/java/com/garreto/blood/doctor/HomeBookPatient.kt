/*
 * Renders the patient's side of home-visit bookings and holds the plain rules behind the booking
 * form. One path shows the patient's own bookings: MyHomeBookingsRow opens MyHomeBookingsScreen,
 * which loads rows with HomeBookApi.mine, and tapping a row opens HomeBookingScreen. That screen
 * shows the row at once, then refetches it by id, and offers paying, cancelling or rating. The
 * other path is the request form: HomeRequestScreen keeps every field in a MutableState and hands
 * them to HomeRequestScreen3, and sendHomeRequest reads the same states to check them and book.
 * Changes raise `tick` counters that rerun the fetch effects, and `onChanged` passes them up to
 * the list.
 */
package com.garreto.blood.doctor

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.HealthConsentPrompt
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.pay.PayNav
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

/**
 * Milliseconds in a day and in an hour. Day values here are millisecond instants, so stepping
 * forward a day adds DAY, as homeDays and the other-day picker do.
 */
private const val DAY = 86_400_000L
private const val HOUR = 3_600_000L

/* the body of one booking as the patient sees it: title, the cards and the bill */
@Composable
fun HomeBookingBody(x: HomeBooking, now: Long = System.currentTimeMillis()) {
    val tx = HomeBookText
    // patientTag returns a label and a tone; only the tone is used for the title here.
    val tone = tx.patientTag(x).second
    // A finished booking shows only its date. Any other booking goes through HomeWhen.list with
    // `now`, which can word the day relative to the current time.
    HomeTitle(
        if (x.status == "done") HomeWhen.date(x.day) else HomeWhen.list(x.day, x.time, now),
        tx.patientState(x),
        tone,
    )
    HomeCard {
        Text(
            "${x.providerName} · ${tx.profession(x.providerType)}",
            fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
        )
        if (x.serviceNames.isNotBlank()) Text(x.serviceNames, fontSize = 14.sp)
    }
    HomeCard(gap = 14.dp) {
        Text(HomeWhen.list(x.day, x.time), fontSize = 15.sp)
        tx.reasonText(x)?.let { Text(tx.reason(it), fontSize = 14.sp) }
    }
    // The bill adds lines only for charges above zero, except the services and total lines, which
    // always show. The footer depends on the stage: a finished visit shows what was taken, a paid
    // advance shows the paid part and the rest, and a claimed advance shows only a waiting note.
    HomeBox(Modifier.testTag("home_money_box")) {
        HomeLine(tx.services(), HomeMoney.tk(x.servicesFee))
        if (x.nightFee > 0.0) HomeLine(tx.night(), HomeMoney.tk(x.nightFee))
        if (x.travelFee > 0.0) HomeLine(tx.travel(), HomeMoney.tk(x.travelFee))
        HomeLine(tx.total(), HomeMoney.tk(x.totalOrSum), bold = true, size = 15)
        if (!x.priced) {
            Text(tx.unpriced(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
        when {
            // A missing amountTaken is shown as zero.
            x.status == "done" -> HomeLine(tx.takenLine(), HomeMoney.tk(x.amountTaken ?: 0.0), bold = true)
            x.paid > 0.0 -> {
                HomeLine(
                    tx.advancePaid(x.payMode == "full"), HomeMoney.tk(x.paid),
                    tone = "good", tag = "home_paid",
                )
                // The remainder is floored at zero, so an advance larger than the total shows 0
                // instead of a negative sum. For example, a total of 1500 with 500 paid shows
                // 1000.
                HomeLine(tx.afterService(), HomeMoney.tk((x.totalOrSum - x.paid).coerceAtLeast(0.0)))
            }
            x.payStatus == "claimed" -> Text(
                tx.advanceSent(), Modifier.testTag("home_pay_claimed"),
                color = homeTone("warn").first, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
    /* an accepted booking with an open or rejected advance request can still be paid */
    val reqId = x.payRequestId
    // All four conditions must hold for the pay button to show. A null payAmount counts as 0.0 and
    // hides it.
    if (x.status == "accepted" && reqId != null && x.payStatus in setOf("open", "rejected") &&
        (x.payAmount ?: 0.0) > 0.0
    ) {
        Button(
            onClick = { PayNav.openId(reqId) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_pay"),
        ) {
            // The `!!` cannot throw here, because the condition above already required a non-null
            // amount greater than zero.
            ButtonContent(false, tx.payAdvance(x.payAmount!!, x.payMode == "full"), R.drawable.ic_wallet)
        }
    }
    // The receipt button appears only once the booking has an invoice id, and it opens that
    // invoice.
    x.invoiceId?.let { invId ->
        TextButton(
            onClick = { InvoiceNav.openId(invId) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("home_receipt"),
        ) { Text("ընդունիք") }
    }
}

@Composable
fun HomeBookingScreen(
    id: String, booking: HomeBooking?, onBack: () -> Unit, onChanged: () -> Unit,
    now: Long = System.currentTimeMillis(),
    openRating: Boolean = false,
) {
    // The scope belongs to this screen's composition, so a cancel request started from the dialog
    // is tied to the screen being shown.
    val scope = rememberCoroutineScope()
    /* seeded from the list row so the screen paints at once; the GET
       then brings the live state */
    val b = remember(id) { mutableStateOf(booking) }
    var err by remember { mutableStateOf<String?>(null) }
    // Raising tick reruns the fetch effect below. Cancelling and rating do this to pull the
    // booking's new state.
    var tick by remember { mutableIntStateOf(0) }
    var asking by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var cancelErr by remember { mutableStateOf<String?>(null) }
    // Kept per booking id across recreation. It starts open when the caller asked to go straight
    // to rating.
    var rating by rememberSaveable(id) { mutableStateOf(openRating) }
    // The fetch also reruns whenever PayNav.changed moves. That lets a payment made on the pay
    // screen refresh the advance lines here.
    LaunchedEffect(id, tick, PayNav.changed.intValue) {
        val result = try {
            Result.success(HomeBookApi.get(id).second)
        } catch (e: Throwable) {
            // A real coroutine cancellation is rethrown so that leaving the screen stops the
            // effect. A timeout is a CancellationException too, but it is turned into a failure so
            // it can show as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { b.value = it; err = null }
        // an error only shows while there is nothing to paint
        result.onFailure { if (b.value == null) err = it.userText() }
    }
    HomePage(HomeBookText.myBookings(), onBack, "home_detail") {
        err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
        // With nothing loaded and no seed row, the page shows only the title and any error.
        val mine = b.value ?: return@HomePage
        HomeBookingBody(mine, now)
        // The rate button uses the same three checks as the rating overlay further down. If they
        // ever differ, the button could open nothing.
        if (mine.status == "done" && mine.canRate && !mine.rated) {
            OutlinedButton(
                onClick = { rating = true },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_rate_open"),
            ) { Text(HomeBookText.tellServed()) }
        }
        // A booking can be cancelled only while it is pending or accepted.
        if (mine.status == "pending" || mine.status == "accepted") {
            OutlinedButton(
                onClick = { cancelErr = null; asking = true },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_cancel"),
            ) { Text(HomeBookText.cancelYes()) }
        }
    }
    // The dialog and the rating overlay read the latest loaded booking. Once a refetch replaces
    // it, they act on the new state.
    val shown = b.value
    if (asking && shown != null) {
        // The dialog text joins the provider and time with the refund line. filterNotNull drops
        // the refund line when refundLine returns null, so no empty line is left.
        HomeConfirm(
            title = HomeBookText.cancelAsk(),
            text = arrayOf(
                "${shown.providerName} · ${HomeWhen.list(shown.day, shown.time, now)}",
                HomeBookText.refundLine(shown, now),
            ).filterNotNull().joinToString("\n"),
            yes = HomeBookText.cancelYes(),
            busy = busy,
            err = cancelErr,
            onDismiss = { if (!busy) asking = false },
            onYes = {
                busy = true
                scope.launch {
                    // Same cancellation rule as the fetch: only a timeout becomes an error
                    // message.
                    val result = try {
                        Result.success(HomeBookApi.cancel(shown.id))
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    // On success the dialog closes, tick refetches this booking, and onChanged
                    // lets the list reload.
                    result.onSuccess { asking = false; tick += 1; onChanged() }
                    result.onFailure { cancelErr = it.userText() }
                    // busy is cleared after either outcome, which re-enables the dialog buttons
                    // and lets onDismiss close it again.
                    busy = false
                }
            },
        )
    }
    if (rating && shown != null && shown.status == "done" && shown.canRate && !shown.rated) {
        HomeRateScreen(
            shown,
            onBack = { rating = false },
            onDone = { rating = false; tick += 1; onChanged() },
        )
    }
}

@Composable
fun HomeConfirm(
    title: String, text: String, yes: String, busy: Boolean, err: String?,
    onDismiss: () -> Unit, cancelable: Boolean = true,
    extra: (@Composable () -> Unit)? = null, onYes: () -> Unit,
) {
    // The dialog is made non-dismissible, so it closes only through the callers' onDismiss and
    // onYes handling. Callers pass an onDismiss that does nothing while busy.
    CardDialog(onDismiss = onDismiss, dismissible = false, tag = "home_confirm") {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(text, fontSize = 15.sp)
            extra?.invoke()
            err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            // While busy, both buttons are disabled so one confirmation cannot send a second
            // request.
            Button(
                onClick = onYes,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_confirm_yes"),
                enabled = !busy,
            ) { Text(yes) }
            // With cancelable false there is no back button, so the choice can only be confirmed.
            if (cancelable) {
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_confirm_no"),
                    enabled = !busy,
                ) { Text(HomeBookText.back()) }
            }
        }
    }
}

@Composable
fun HomeRateScreen(b: HomeBooking, onBack: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Zero means no star chosen; sending asks for one until it is.
    val stars = rememberSaveable { mutableIntStateOf(0) }
    val comment = rememberSaveable { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    HomePage(HomeBookText.myBookings(), onBack, "home_rate") {
        HomeTitle(
            HomeWhen.date(b.day),
            "${b.providerName} · ${HomeBookText.profession(b.providerType)} · ${HomeBookText.segDone()}",
        )
        HomeCard(gap = 14.dp) { HomeRateCardContent(b) }
        HomeCard(accent = true, gap = 15.dp) {
            // The second overload builds the editable rating form from the shared states and
            // returns a content lambda. That lambda is invoked with the card's receiver so it lays
            // out inside this card.
            HomeRateCardContent(comment, b, stars, scope, context, onDone, err, busy).invoke(this)
        }
    }
}

@Composable
fun HomeRequestScreen(
    p: HomePro, profile: Profile, onBack: () -> Unit, onSent: (HomeBooking) -> Unit,
    now: Long = System.currentTimeMillis(),
    place: String? = profile.placeName,
    upazilaId: Int? = null,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // remember keeps Areas.ensure to a single run for as long as this screen stays in the
    // composition, not on every recomposition.
    remember { Areas.ensure(context) }
    HealthConsentPrompt()
    // Up to three upcoming visiting days for the chips, worked out again only when the provider
    // changes.
    val days = remember(p) { homeDays(p, 3, now) }
    val dayState = rememberSaveable { mutableStateOf(days.firstOrNull()) }
    var day by dayState
    val otherOnState = rememberSaveable { mutableStateOf(false) }
    // Marks a day chosen from the other-day dialog that is not one of the chips. While it is set,
    // the effect below leaves the day alone.
    var otherOn by otherOnState
    // a day from the chip list stays valid when the list changes; a hand-picked one is kept
    LaunchedEffect(days) { if (!otherOn) day = homeKeepDay(day, days) }
    val pickOtherState = remember { mutableStateOf(false) }
    var pickOther by pickOtherState
    // Time options depend on the chosen day. timeState is keyed by day, so picking another day
    // resets the time to that day's default.
    val times = remember(day) { day?.let { homeTimeOptions(p.times, it, now) } ?: emptyList() }
    val timeState = rememberSaveable(day) { mutableStateOf(homeDefaultTime(times)) }
    val time by timeState
    // Upazila ids the area lookup cannot resolve are dropped quietly.
    val ups = remember(p) { p.upazilaIds.mapNotNull { Areas.upazila(it) } }
    val myPlace = if (place != null && !place.isBlank()) place else null
    // districts the provider serves, the patient's own first; all districts when none are listed
    val dists = remember(ups, myPlace) {
        // For example, served upazilas in districts A, B and A with the patient's place B give [B,
        // A]. If the provider lists no upazilas, every district name is offered in sorted order.
        val own = ups.map { it.district }.distinct().ifEmpty { Districts.ALL.map { it.bn }.sorted() }
        if (myPlace != null && own.contains(myPlace)) listOf(myPlace) + (own - myPlace) else own
    }
    // The district starts at the first entry, which is the patient's own district when the
    // provider serves it.
    val distState = rememberSaveable { mutableStateOf(dists.firstOrNull()) }
    val dist by distState
    // served upazilas of the district first, then the rest of it
    val upOptions = remember(dist, ups) {
        val all = dist?.let { Areas.upazilasOf(it) } ?: emptyList()
        val served = ups.filter { it.district == dist }
        // Served upazilas come first, then the rest of the district without duplicates, matched by
        // id.
        served + all.filter { a -> served.none { it.id == a.id } }
    }
    // Keyed by district, so changing district resets the upazila. It preselects the caller's
    // upazilaId when that district contains it, otherwise the first option.
    val upState = rememberSaveable(dist) {
        mutableStateOf(upOptions.firstOrNull { it.id == upazilaId }?.id ?: upOptions.firstOrNull()?.id)
    }
    val services = remember(p) {
        // Without priced services, each named service is offered with a null price. A null price
        // counts as 0 in the sum and clears allPriced.
        p.feeServices.ifEmpty { p.services.map { Pair<String, Double?>(it, null) } }
    }
    val chosenState = rememberSaveable { mutableStateOf(emptyList<String>()) }
    val chosen by chosenState
    val nameState = rememberSaveable { mutableStateOf(profile.name) }
    val addressState = rememberSaveable { mutableStateOf("") }
    val phoneState = rememberSaveable { mutableStateOf(profile.phone) }
    val noteState = rememberSaveable { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    val errState = remember { mutableStateOf<String?>(null) }
    val picked = services.filter { it.first in chosen }
    val sum = picked.sumOf { it.second ?: 0.0 }
    val chosenTime = time
    val night = chosenTime != null && homeIsNight(chosenTime) && p.nightFee > 0.0
    // For example, travel 200, services at 500 and unpriced, and a 23:00 slot with a night fee of
    // 300 give a total of 1000 with allPriced false. Without a night fee, the night flag stays
    // false whatever the time.
    val total = p.travelFee + (sum + if (night) p.nightFee else 0.0)
    val allPriced = picked.all { it.second != null }
    // A remembered lambda keeps the same instance across recompositions.
    val weekdayOf: (Long) -> Int = remember { { HomeWhen.weekday(it) } }

    HomePage(HomeBookText.back(), onBack, "home_request") {
        // The form receives the states themselves, not their values, so its inputs write straight
        // into the fields that sendHomeRequest later reads.
        HomeRequestScreen3(
            nameState, addressState, phoneState, noteState, p, picked, allPriced, total, dayState, timeState,
            distState, upState, chosenState, scope, context, onSent, ups, days, weekdayOf, otherOnState,
            pickOtherState, times, dists, upOptions, services, sum, night, errState, busyState,
        ).invoke(this)
    }

    /* any visiting day of the next month, beyond the three chips */
    if (pickOther) {
        val today = HomeWhen.today(now)
        // The dialog covers the next thirty days from tomorrow, kept only by the visiting weekday.
        // Unlike homeDays, it does not check that a time still remains or whether the provider is
        // away today.
        val all = (1 until 31).map { it * DAY + today }
            .filter { homeVisitsOn(p.times, HomeWhen.weekday(it)) }
        CardDialog(onDismiss = { pickOther = false }, tag = "home_day_pick") {
            Column(
                Modifier.padding(16.dp).heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    HomeBookText.whichDay(),
                    style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
                )
                for (d in all) {
                    // A row that matches a chip leaves otherOn false, so the chip sync keeps
                    // working. Any other row marks the day as hand-picked.
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 48.dp)
                            .clickable { day = d; otherOn = d !in days; pickOther = false }
                            .testTag("home_day_row_$d"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("${HomeWhen.long(HomeWhen.weekday(d))} ${HomeWhen.date(d)}", fontSize = 15.sp)
                    }
                }
            }
        }
    }
}

/* checks the form in order and books only when nothing is missing */
internal fun sendHomeRequest(
    scope: CoroutineScope, dayState: MutableState<Long?>, timeState: MutableState<String?>,
    distState: MutableState<String?>, upState: MutableState<Int?>, phoneState: MutableState<String>,
    chosenState: MutableState<List<String>>, addressState: MutableState<String>, errState: MutableState<String?>,
    busyState: MutableState<Boolean>, p: HomePro, noteState: MutableState<String>, nameState: MutableState<String>,
    context: Context, onSent: (HomeBooking) -> Unit,
) {
    // The `by` delegates write through to the screen's states, so the message and the spinner
    // appear on the form.
    var err by errState
    var busy by busyState
    val chosen = chosenState.value
    val address = addressState.value
    run {
        val d = dayState.value
        val t = timeState.value
        val di = distState.value
        val u = upState.value
        val ph = homeMobile(phoneState.value)
        // Checks run in a fixed order and only the first missing item is reported. For example,
        // with no service chosen and an empty address, the message asks for a service.
        err = when {
            d == null -> HomeBookText.pickDay()
            t == null -> HomeBookText.pickTime()
            di == null || u == null -> HomeBookText.pickArea()
            chosen.isEmpty() -> HomeBookText.pickService()
            address.isBlank() -> HomeBookText.writeAddress()
            ph == null -> HomeBookText.writePhone()
            else -> null
        }
        // This repeats the null checks so the compiler knows the values are non-null. The function
        // returns before any request when a check failed.
        if (d == null || t == null || di == null || u == null || ph == null || err != null) return
        busy = true
        // The request runs in the screen's scope. The normalized phone from homeMobile is sent,
        // not the raw input.
        scope.launch {
            val result = try {
                Result.success(
                    HomeBookApi.book(
                        HomeBookApi.bookBody(p.uid, d, t, di, u, chosen, address, ph, noteState.value, nameState.value)
                    )
                )
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // Success shows a short toast and hands the created booking to the caller. Failure
            // leaves the form as it is, with the error message.
            result.onSuccess {
                Toast.makeText(context, HomeBookText.sent(), Toast.LENGTH_SHORT).show()
                onSent(it)
            }
            result.onFailure { err = it.userText() }
            busy = false
        }
    }
}

@Composable
fun HomeText(
    label: String, value: String, onChange: (String) -> Unit, tag: String,
    lines: Int = 1, phone: Boolean = false, hint: String? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The label doubles as the accessibility description. One line makes the field
        // single-line, and more lines give a multi-line field with that minimum height.
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                .semantics { contentDescription = label }.testTag(tag),
            placeholder = if (hint != null) { { Text(hint) } } else null,
            keyboardOptions = if (phone) KeyboardOptions(keyboardType = KeyboardType.Phone) else KeyboardOptions.Default,
            singleLine = lines == 1,
            minLines = lines,
            shape = RoundedCornerShape(10.dp),
        )
    }
}

@Composable
private fun MyBookingCard(b: HomeBooking, onOpen: () -> Unit, onRate: (() -> Unit)?) {
    // The same label and tone helper as the detail title, so the card tag and the detail title
    // agree.
    val (tag, tone) = HomeBookText.patientTag(b)
    HomeCard(modifier = Modifier.testTag("home_mine_card"), onClick = onOpen) {
        val tx = HomeBookText
        HomeTag(tag, tone)
        Text(
            "${b.providerName} · ${tx.profession(b.providerType)}",
            fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
        )
        Text(
            if (b.status == "done") HomeWhen.date(b.day) else HomeWhen.list(b.day, b.time),
            fontSize = 15.sp,
        )
        // The summary line is chosen in order: finished bookings show services and the amount
        // taken, a booking with a reason shows only that reason, and others show services, total
        // and any paid advance. Blank or missing parts are dropped before joining.
        val line = when {
            b.status == "done" -> arrayOf(
                if (b.serviceNames.isBlank()) null else b.serviceNames,
                b.amountTaken?.let { tx.taken(it) },
            ).filterNotNull().joinToString(" · ")
            tx.reasonText(b) != null -> tx.reason(tx.reasonText(b)!!)
            else -> arrayOf(
                if (b.serviceNames.isBlank()) null else b.serviceNames,
                "${tx.total()} ${HomeMoney.tk(b.totalOrSum)}",
                if (b.paid > 0.0) tx.advancePaidTag() else null,
            ).filterNotNull().joinToString(" · ")
        }
        Text(line, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        // Only cards that can still be rated get the tap target. A finished and already rated card
        // shows a note instead, and all other cards show neither.
        if (onRate != null) {
            Box(
                Modifier.heightIn(min = 48.dp).clickable(role = Role.Button, onClick = onRate)
                    .testTag("home_tell_served"),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    tx.tellServed(),
                    color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        } else if (b.status == "done" && b.rated) {
            Text(tx.told(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}

@Composable
fun MyHomeBookingsRow() {
    // The row is hidden unless both switches are on, and always for guests.
    val show = HomeCare.rememberOn() && featureOn("home_bookings")
    if (!show || LoginGate.isGuest()) return
    var open by rememberSaveable { mutableStateOf(false) }
    // a booking opened from elsewhere also opens the list
    val aim = HomeBookNav.open.value
    // Any non-null target opens the list, including a blank one. A blank target opens the list
    // without a booking.
    LaunchedEffect(aim) { if (aim != null) open = true }
    OutlinedButton(
        onClick = { open = true },
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("my_home_bookings"),
    ) { Text(HomeBookText.myBookings()) }
    if (open) {
        // Going back clears the navigation target, so the effect does not reopen the list. Reload
        // closes the list and raises HomeBookNav.list.
        MyHomeBookingsScreen(
            onBack = { open = false; HomeBookNav.open.value = null },
            startId = if (aim != null && !aim.isBlank()) aim else null,
            onReload = {
                open = false
                HomeBookNav.open.value = null
                HomeBookNav.list.value = true
            },
        )
    }
}

@Composable
fun MyHomeBookingsScreen(onBack: () -> Unit, startId: String? = null, list: List<HomeBooking>? = null,
    onReload: () -> Unit = { HomeBookNav.list.value = true }) {
    // Starts from the list handed in, or null until the first fetch. With null, the page shows
    // only the reload button.
    val rows = remember { mutableStateOf(list) }
    var err by remember { mutableStateOf<String?>(null) }
    var tick by remember { mutableIntStateOf(0) }
    // The id of the open booking, saved across recreation. Null shows the list alone.
    var open by rememberSaveable { mutableStateOf(startId) }
    var openRating by rememberSaveable { mutableStateOf(false) }
    // A new start id opens that booking on its detail page, not on rating.
    LaunchedEffect(startId) { if (startId != null) { openRating = false; open = startId } }
    LaunchedEffect(tick) {
        // a list handed in is used as it is until the first reload
        if (list != null && tick == 0) return@LaunchedEffect
        // Unlike the detail screen, a failed load shows its error even when older rows are on
        // screen.
        val result = try {
            Result.success(HomeBookApi.mine())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { rows.value = it; err = null }
        result.onFailure { err = it.userText() }
    }
    HomePage(HomeBookText.appointments(), onBack, "home_mine") {
        err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
        rows.value?.forEach { bk ->
            MyBookingCard(
                bk,
                onOpen = { openRating = false; open = bk.id },
                onRate = if (bk.status == "done" && bk.canRate && !bk.rated) {
                    { openRating = true; open = bk.id }
                } else null,
            )
        }
        TextButton(
            onClick = onReload,
            modifier = Modifier.heightIn(min = 48.dp).testTag("home_mine_all"),
        ) { Text(HomeBookText.myBookings()) }
    }
    // key restarts the detail's state and effects when a different booking opens. The matching
    // row, or null when absent, seeds it until its own fetch arrives. onChanged raises tick so the
    // list reloads after a cancel or rating.
    open?.let { mid ->
        key(mid) {
            val mineBooking = rows.value?.firstOrNull { it.id == mid }
            HomeBookingScreen(mid, mineBooking, onBack = { open = null; openRating = false },
                onChanged = { tick += 1 }, openRating = openRating)
        }
    }
}

/* the first days of the next thirty the provider visits and still has a time on */
fun homeDays(p: HomePro, count: Int, now: Long = System.currentTimeMillis()): List<Long> {
    val today = HomeWhen.today(now)
    // Today and the next 29 days are tried. Today is dropped when the provider is away, and a day
    // with no time left at least an hour ahead is skipped. For example, late in the evening today
    // usually falls out.
    return (0 until 30).map { it * DAY + today }
        .filter { d ->
            homeVisitsOn(p.times, HomeWhen.weekday(d)) &&
                (d != today || !p.awayToday) &&
                homeTimeOptions(p.times, d, now).isNotEmpty()
        }
        .take(count)
}

/**
 * Plain string comparison works because times are zero-padded HH:MM. For example, [08:00, 10:30]
 * gives 10:30, and [08:00, 09:30] falls back to 08:00. An empty list gives null.
 */
fun homeDefaultTime(options: List<String>): String? =
    options.firstOrNull { it >= "10:00" } ?: options.firstOrNull()

/**
 * Night runs from 22:00 up to, but not including, 06:00. For example, 05:30 counts as night and
 * 06:00 does not. A time that cannot be parsed counts as day.
 */
fun homeIsNight(hhmm: String): Boolean {
    val hour = HomeWhen.hm(hhmm)?.first ?: return false
    return hour >= 22 || hour < 6
}

/**
 * Keeps the day when it is still a chip, otherwise falls back to the first chip. An empty chip
 * list gives null.
 */
fun homeKeepDay(day: Long?, chips: List<Long>): Long? =
    day?.takeIf { chips.contains(it) } ?: chips.firstOrNull()

/* a Bangladeshi mobile number, Bengali digits allowed; null when it isn't one */
fun homeMobile(s: String): String? {
    // Bengali digits U+09E6 to U+09EF become ASCII digits (for example, 2534 − 2486 = 48, which is
    // '0'). Every other character except digits and '+' is then dropped, so spaces and dashes are
    // removed.
    val digits = s.map { c -> if (c.code in 2534 until 2544) (c.code - 2486).toChar() else c }
        .filter { it.isDigit() || it == '+' }
        .joinToString("")
    // The number is an optional +88 or 88, then 01, a digit from 3 to 9, and eight more digits.
    // For example, "০১৭১২-৩৪৫৬৭৮" becomes "01712345678". The normalized digits are returned, not
    // the input.
    return if (Pattern.compile("^(\\+?88)?01[3-9]\\d{8}$").matcher(digits).matches()) digits else null
}

/* the provider's hours on a weekday; null when no hours are listed at all */
fun homeSlots(times: List<ChamberTime>, weekday: Int): List<Pair<String, String>>? {
    // Null means no hours at all, which callers treat as visiting every day. An empty list means
    // hours exist but none fall on this weekday.
    if (times.isEmpty()) return null
    // Entries with a blank start or end are ignored.
    return times.filter { it.days.contains(weekday) && !it.start.isBlank() && !it.end.isBlank() }
        .map { Pair(it.start, it.end) }
}

/* half-hour starts within the day's hours that are at least an hour from now */
fun homeTimeOptions(times: List<ChamberTime>, day: Long, now: Long = System.currentTimeMillis()): List<String> {
    // With no hours listed at all, the day falls back to 08:00 to 20:00.
    val slots = homeSlots(times, HomeWhen.weekday(day)) ?: listOf(Pair("08:00", "20:00"))
    // A sorted set merges overlapping slots and keeps the output ordered and free of duplicates.
    val out = sortedSetOf<String>()
    for ((start, end) in slots) {
        val from = HomeWhen.hm(start) ?: continue
        val to = HomeWhen.hm(end) ?: continue
        var m = from.first * 60 + from.second
        var stop = to.first * 60 + to.second
        // An end at or before the start is read as running past midnight, so 20:00 to 02:00 gives
        // stop = 120 + 1440.
        if (stop <= m) stop += 1440
        val rest = m % 30
        // The start is rounded up to the next half hour. For example, 09:10 becomes 09:30, and
        // with an 11:00 end it yields 09:30, 10:00 and 10:30.
        if (rest != 0) m += 30 - rest
        // Options never pass midnight, so an overnight slot ends at 23:30. A slot whose start or
        // end cannot be parsed is skipped entirely.
        while (m < stop && m < 1440) {
            // The option's instant is day plus its minutes minus six hours. It is kept only if
            // that instant is at least one hour after now, so options too close to the present are
            // dropped.
            if (m * 60_000L + day - 6 * HOUR >= HOUR + now) {
                // Locale.US keeps the digits ASCII and zero-padded, which homeDefaultTime's string
                // comparison relies on.
                out.add(String.format(Locale.US, "%02d:%02d", m / 60, m % 60))
            }
            m += 30
        }
    }
    return out.toList()
}

/**
 * No hours at all counts as visiting. Hours that exist but skip this weekday count as not
 * visiting.
 */
fun homeVisitsOn(times: List<ChamberTime>, weekday: Int): Boolean =
    homeSlots(times, weekday)?.isNotEmpty() ?: true
