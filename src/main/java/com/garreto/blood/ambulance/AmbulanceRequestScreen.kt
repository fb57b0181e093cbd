/*
 * Shows one ambulance request by id and polls it while the screen is resumed, keeping the latest
 * copy, the last error and a server-clock offset in state holders. Those holders go to
 * AmbulanceRequestScreenBody, which draws the content and can write back to them. Dialogs for
 * cancelling, confirming a phone booking, swapping the booked car and rating are drawn on top from
 * boolean flags. Each dialog action calls AmbRequests or Ambulances, then clears its flag, and
 * some also bump the reload counter so polling restarts. ReasonDialog and PhoneBookingDialog run
 * their suspend pick callback in their own scope, block dismissal while it runs, and show a
 * failure as an error line.
 */
package com.garreto.blood.ambulance

import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * Live view of one ambulance request, polled while it is active.
 * [onBack] leaves the screen.
 */
@Composable
fun AmbulanceRequestScreen(id: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The state lives in holders that the Scaffold's content (AmbulanceRequestScreenBody) also gets.
    val reqState = remember { mutableStateOf<AmbReq?>(null) }
    // A delegate over the same holder, so writes made here and writes made inside the body are
    // seen by both.
    var req by reqState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    // A counter used only as an effect key: incrementing it cancels the running poll loop and
    // starts a new one at once. It also restarts polling after the loop has stopped on an inactive
    // request.
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    val cancellingState = remember { mutableStateOf(false) }
    var cancelling by cancellingState
    val askingState = remember { mutableStateOf(false) }
    var asking by askingState
    val replacingState = remember { mutableStateOf(false) }
    var replacing by replacingState
    val ratingState = remember { mutableStateOf(false) }
    var rating by ratingState
    val ratedState = remember { mutableStateOf(false) }
    var rated by ratedState
    // Whether the patient ticked the overcharge box in the rating dialog; it is sent only when the
    // request has an agreed fare.
    var over by remember { mutableStateOf(false) }
    // The offer being agreed to, "" for none.
    val agreeing = remember { mutableStateOf("") }
    val raising = remember { mutableStateOf(false) }
    val fareInfo = remember { mutableStateOf<String?>(null) }
    val lookingOther = remember { mutableStateOf(false) }
    val closingTrip = remember { mutableStateOf(false) }
    // The called car the patient said is fine, which hides the phone-booking box.
    val okayed = remember { mutableStateOf<String?>(null) }
    // Server clock minus ours, so offer countdowns follow the server.
    val skewState = remember { mutableLongStateOf(0L) }
    var skew by skewState

    // resumed gates the polling effect; tick is used here only as a key, so the ask-after-call
    // check runs again whenever tick changes.
    val (resumed, tick) = rememberResumeTick()

    // Keep the screen on while drivers are still being sought.
    val keepOn = req?.status == "open"
    val view: View = LocalView.current
    // Keyed on keepOn, so the effect is disposed and run again when the status changes. onDispose
    // also clears the flag when the screen leaves composition.
    DisposableEffect(view, keepOn) {
        view.keepScreenOn = keepOn
        onDispose { view.keepScreenOn = false }
    }

    // Wall-clock millis, refreshed every second by the effect below, so countdowns recompose.
    val nowState = remember { mutableLongStateOf(System.currentTimeMillis()) }
    var nowMs by nowState

    // Any change of id, resumed or reload cancels the previous loop. While not resumed the effect
    // returns at once, so nothing is polled in the background.
    LaunchedEffect(id, resumed, reload) {
        if (!resumed) return@LaunchedEffect
        while (true) {
            val result = try {
                Result.success(AmbRequests.status(id))
            } catch (e: Throwable) {
                // Real cancellation (key change, leaving the screen) must propagate to stop the
                // loop. A TimeoutCancellationException is a subclass of CancellationException, so
                // it is excluded here and treated as an ordinary failure that is retried.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // A successful call may return null. Then req becomes null and the active-request
            // marker is cleared.
            result.onSuccess { fresh ->
                req = fresh
                errorMsg = null
                AmbReqNav.active.value = if (fresh != null && fresh.active) id else null
                // A zero serverNow keeps the previous offset. Example: server 1_000_500 against
                // local 1_000_000 gives skew 500.
                if (fresh != null && fresh.serverNow > 0L) {
                    skew = fresh.serverNow - System.currentTimeMillis()
                }
            }.onFailure {
                errorMsg = it.userText()
            }
            // On failure req keeps its last value, so the loop still decides from the last good
            // copy. It stops only once a loaded request is inactive; nothing loaded yet means it
            // keeps polling.
            val current = req
            if (current != null && !current.active) break
            // Poll faster while offers may still come in.
            val interval = if (current?.status == "open") 4000L else 10000L
            delay(interval)
        }
    }

    // 1 Hz clock for the offer countdowns.
    LaunchedEffect(Unit) {
        // Runs for as long as the screen is composed; the composition cancels it on exit.
        while (true) {
            delay(1_000L)
            nowMs = System.currentTimeMillis()
        }
    }

    // After the patient phoned a driver, ask whether they got an ambulance that way.
    LaunchedEffect(tick, req?.status, req?.called?.size) {
        // The marker is cleared before the dialog opens, so the question is asked once per call
        // even though the effect reruns on every tick or status change.
        val r = req
        if (r != null && AmbReqNav.askAfterCall.value == id && r.status == "open" && r.called.isNotEmpty()) {
            AmbReqNav.askAfterCall.value = null
            asking = true
        }
    }

    // The body call returns a function, which is invoked with the Scaffold's content padding.
    Scaffold(
        topBar = {
            BackTopBar(
                tr(
                    "Calling an ambulance",
                    "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8 \u09a1\u09be\u0995\u09be",
                ),
                onBack,
            )
        },
    ) { padding ->
        AmbulanceRequestScreenBody(
            scope, id, onBack, reqState, errorState, reloadState, nowState, skewState, agreeing, lookingOther, closingTrip,
            context, ratedState, ratingState, raising, fareInfo, askingState, okayed, replacingState, cancellingState,
        )(padding)
    }

    // If cancel throws, the lines after it are skipped: the dialog stays open and shows the error.
    // On success the flag closes it and reload forces a fresh poll.
    if (cancelling) {
        ReasonDialog(
            tr("Why cancel?", "\u0995\u09c7\u09a8 \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u099b\u09c7\u09a8?"),
            patientReasons(),
            { cancelling = false },
        ) { reason ->
            AmbRequests.cancel(id, reason)
            cancelling = false
            reload++
        }
    }
    val current = req
    // A snapshot of req for this composition. Every dialog below needs a loaded request.
    if (asking && current != null) {
        // Picking a car stores the request that byPhone returns. "No, keep looking" passes null
        // and only closes. A failure leaves asking set, so the dialog stays up with its error.
        PhoneBookingDialog(
            tr(
                "Got an ambulance by phone?",
                "\u09ab\u09cb\u09a8\u09c7 \u0995\u09cb\u09a8\u09cb \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8?",
            ),
            current.called,
            tr(
                "No, keep looking",
                "\u09a8\u09be, \u0996\u09c1\u0981\u099c\u09a4\u09c7 \u09a5\u09be\u0995\u09c1\u09a8",
            ),
            { asking = false },
        ) { car ->
            if (car != null) {
                req = AmbRequests.byPhone(id, car.id)
            }
            asking = false
        }
    }
    // The list leaves out the currently assigned car. Picking none sends a null id to replace, and
    // reload restarts polling against the new state.
    if (replacing && current != null) {
        PhoneBookingDialog(
            tr(
                "Which one did you get by phone?",
                "\u09ab\u09cb\u09a8\u09c7 \u0995\u09cb\u09a8 \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8?",
            ),
            current.called.filter { it.id != current.ambulance?.id },
            tr(
                "None \u2014 keep looking",
                "\u0995\u09cb\u09a8\u09cb\u099f\u09be \u09a8\u09be \u2014 \u0986\u09ac\u09be\u09b0 \u0996\u09c1\u0981\u099c\u09c1\u09a8",
            ),
            { replacing = false },
        ) { car ->
            req = AmbRequests.replace(id, car?.id)
            replacing = false
            reload++
        }
    }
    // Rating needs an assigned ambulance. Smart casts on current.ambulance hold because current is
    // a local val.
    if (rating && current != null && current.ambulance != null) {
        val agreedFare = current.agreedFare
        // The overcharge checkbox is offered only when a fare was agreed; otherwise the dialog
        // gets no extra content.
        val fareNote: (@Composable () -> Unit)? = if (agreedFare == null) null else {
            {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = over, onCheckedChange = { over = it })
                    Text(tr("Charged more than the agreed $agreedFare taka", "ঠিক হওয়া ${num(agreedFare)} টাকার বেশি নিয়েছে"))
                }
            }
        }
        StarRatingDialog(
            tr("Rate ", "\u09b0\u09c7\u099f\u09bf\u0982: ") + current.ambulance.name,
            { rating = false },
            fareNote,
        ) { stars, note ->
            Ambulances.rate(current.ambulance.id, stars, note, if (current.agreedFare != null) over else null)
            rating = false
            rated = true
        }
    }
}

/**
 * Wraps AcceptedCardContent in a full-width rounded surface on the primary container colour,
 * passing down the local context and colour scheme it reads.
 */
@Composable
internal fun AcceptedCard(req: AmbReq, car: AmbCar, scope: CoroutineScope, id: String) {
    val context = LocalContext.current
    val scheme = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = scheme.primaryContainer,
    ) { AcceptedCardContent(req, car, context, scope, id, scheme) }
}

/**
 * Drivers' fare offers, each with the seconds it has left; [onAgree] books the
 * chosen one. [busyQuoteId] is the offer currently being agreed to.
 */
@Composable
fun QuoteList(
    quotes: List<AmbQuote>,
    nowMs: Long,
    busyQuoteId: String?,
    onAgree: (AmbQuote) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.testTag("amb_quotes"),
    ) {
        Text(
            tr(
                "Fare offers \u2014 pick one",
                "\u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac \u2014 \u098f\u0995\u099f\u09be \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8",
            ),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        SmallNote(
            tr(
                "Confirmed only when you tap \"Agree\". Each offer stays 2 minutes.",
                "\"\u09b0\u09be\u099c\u09bf\" \u099a\u09be\u09aa\u09b2\u09c7 \u09a4\u09ac\u09c7\u0987 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4\u0964 \u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac \u09e8 \u09ae\u09bf\u09a8\u09bf\u099f \u09a5\u09be\u0995\u09c7\u0964",
            ),
        )
        // Example: expiresAt 130_000 and nowMs 10_500 give 119 seconds, because integer division
        // truncates. An offer already past expiry shows 0.
        quotes.forEach { q ->
            // Seconds left, never below zero.
            val left = ((q.expiresAt - nowMs) / 1000).coerceAtLeast(0L)
            // An empty id is turned into null, so the "" that the agreeing holder uses for none
            // marks no row as busy.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = scheme.surfaceContainerLow,
            ) { QuoteListRowContent(q, scheme, left, busyQuoteId?.takeIf { it.isNotEmpty() }, onAgree) }
        }
    }
}

/**
 * Draws a 36 dp icon tinted primary next to a title. The column takes the remaining width, and a
 * blank body is left out.
 */
@Composable
internal fun StatusHead(icon: Int, title: String, body: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppIcon(icon, null, Modifier.size(36.dp), MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            if (body.isNotBlank()) {
                Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Cancel reasons offered to the patient, as (stored token, display text). */
private fun patientReasons(): List<Pair<String, String>> = listOf(
    "found_other" to tr("Got another ambulance", "\u0985\u09a8\u09cd\u09af \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09bf"),
    "not_needed" to tr("No longer needed", "\u0986\u09b0 \u09a6\u09b0\u0995\u09be\u09b0 \u09a8\u09c7\u0987"),
    "too_slow" to tr("Taking too long", "\u0985\u09a8\u09c7\u0995 \u09a6\u09c7\u09b0\u09bf \u09b9\u099a\u09cd\u099b\u09c7"),
    "wrong" to tr("Sent by mistake", "\u09ad\u09c1\u09b2 \u0995\u09b0\u09c7 \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09bf"),
    "other" to tr("Other", "\u0985\u09a8\u09cd\u09af \u0995\u09be\u09b0\u09a3"),
)

/** Cancel reasons offered to the driver, as (stored token, display text). */
fun driverReasons(): List<Pair<String, String>> = listOf(
    "vehicle_problem" to tr("Vehicle problem", "\u0997\u09be\u09a1\u09bc\u09bf\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be"),
    "cant_reach" to tr("Can't reach in time", "\u09b8\u09ae\u09af\u09bc\u09ae\u09a4\u09cb \u09aa\u09cc\u0981\u099b\u09be\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac \u09a8\u09be"),
    "patient_unreachable" to tr("Patient not reachable", "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7 \u09a8\u09be"),
    "fake_call" to tr("Fake call \u2014 nobody called", "\u09ad\u09c1\u09af\u09bc\u09be \u09a1\u09be\u0995 \u2014 \u0995\u09c7\u0989 \u09a1\u09be\u0995\u09c7\u09a8\u09a8\u09bf"),
    "other" to tr("Other", "\u0985\u09a8\u09cd\u09af \u0995\u09be\u09b0\u09a3"),
)

/** Stored reason token → display text. Unknown tokens read as empty. */
internal fun cancelReasonText(stored: String): String =
    (patientReasons() + driverReasons()).find { it.first == stored }?.second
        ?: when (stored) {
            "patient_found_other" -> tr(
                "Patient found another ambulance",
                "\u09b0\u09cb\u0997\u09c0 \u0985\u09a8\u09cd\u09af \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8",
            )
            else -> ""
        }

/**
 * Reason picker for a cancel. [onPick] receives the chosen reason token; the
 * dialog cannot be dismissed while it runs.
 */
@Composable
fun ReasonDialog(
    title: String,
    reasons: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onPick: suspend (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // No reason is preselected, so OK stays disabled until one is chosen.
    var reason by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    FormDialog(
        title,
        { if (!busy) onDismiss() },
        {
            reasons.forEach { (key, label) ->
                Row(
                    Modifier.fillMaxWidth().clickable { reason = key },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = reason == key, onClick = { reason = key })
                    Text(label)
                }
            }
            errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        },
        {
            // The busy flag also disables Cancel and the outside-dismiss path, so the dialog
            // cannot close while onPick is running.
            Button(
                onClick = {
                    reason?.let { picked ->
                        scope.launch {
                            busy = true
                            errorMsg = null
                            // On success the dialog does not close itself: the caller's onPick
                            // must clear its own flag. On failure the error is shown and OK
                            // becomes usable again.
                            try {
                                onPick(picked)
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                errorMsg = e.userText()
                            }
                            // Skipped when cancellation is rethrown; by then the remembered scope
                            // is cancelled because the dialog has left composition.
                            busy = false
                        }
                    }
                },
                enabled = reason != null && !busy,
            ) { Text(tr("OK", "ঠিক আছে")) }
        },
        {
            TextButton(onClick = onDismiss, enabled = !busy) { Text(tr("cancel", "বাতিল")) }
        },
    )
}

/**
 * Pick which of [cars] was booked by phone; [noneLabel] picks none. [onPick]
 * runs with the chosen car, or null for none.
 */
@Composable
private fun PhoneBookingDialog(
    title: String,
    cars: List<AmbCar>,
    noneLabel: String,
    onDismiss: () -> Unit,
    onPick: suspend (AmbCar?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Shared by the car rows and the none button. Closing is again left to onPick, and a failure
    // only shows its error text.
    fun go(c: AmbCar?) {
        scope.launch {
            busy = true
            val result = try {
                Result.success(onPick(c))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onFailure { errorMsg = it.userText() }
            busy = false
        }
    }

    FormDialog(
        title,
        { if (!busy) onDismiss() },
        {
            // Each car name is a full-width tap target, disabled while a pick is running.
            cars.forEach { car ->
                Text(
                    car.name,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.fillMaxWidth().clickable(enabled = !busy) { go(car) }.padding(vertical = 10.dp),
                )
            }
            errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        },
        {
            // The none option runs the same path as a car, with null.
            TextButton(onClick = { go(null) }, enabled = !busy) { Text(noneLabel) }
        },
        {},
    )
}
