/*
 * Renders the body of one ambulance request from state objects owned by the caller, and launches
 * the actions the user can take on it. On each recomposition invoke reads req, now and skew and
 * branches on the request's status string. Below that branch come sections shared across statuses:
 * the raise box, the call list, the phone-booking prompt and the cancel or Home controls. Some
 * clicks only flip a flag (rating, asking, cancelling) for the caller to handle. Others call
 * agree, lookOther, closeTrip or raise, which launch in the given scope, set a busy flag, clear
 * errorMsg, call AmbRequests and write the returned request into req. reqCall stores a fresh
 * request or reports the failure.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.invoice.ReceiptLink
import com.garreto.blood.pay.AmbFarePay
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Scaffold content of AmbulanceRequestScreen: the request's status, offers and actions.
class AmbulanceRequestScreenBody(
    private val scope: CoroutineScope,
    private val id: String,
    private val onBack: () -> Unit,
    private val req: MutableState<AmbReq?>,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
    private val now: MutableLongState,
    private val skew: MutableLongState,
    private val agreeing: MutableState<String>,
    private val lookingOther: MutableState<Boolean>,
    private val closingTrip: MutableState<Boolean>,
    private val context: Context,
    private val rated: MutableState<Boolean>,
    private val rating: MutableState<Boolean>,
    private val raising: MutableState<Boolean>,
    private val fareInfo: MutableState<String?>,
    private val asking: MutableState<Boolean>,
    private val okayed: MutableState<String?>,
    private val replacing: MutableState<Boolean>,
    private val cancelling: MutableState<Boolean>,
) {
    /**
     * Takes the Scaffold's inner padding. Because it reads State values, any change to req, now,
     * skew or the flags recomposes it. It writes req only through the launched functions below.
     */
    @Composable
operator fun invoke(padding: PaddingValues) {
    // The Scaffold padding comes before verticalScroll and the 16dp padding comes after, so the
    // scroll area stays inside the bars and the margin scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val r = req.value
        // Before the request loads, the column holds at most a retry row, and only when an error
        // exists. Retrying increments reload, the same counter agree bumps. With no request and no
        // error the column is empty.
        if (r == null) {
            val error = errorMsg.value
            if (error != null) LoadFailedRow(error, { reload.intValue++ })
        } else {
        // The request is loaded from here on, and an error from a later action shows above the
        // status. ErrorText takes the nullable value directly.
        ErrorText(errorMsg.value)

        // Device clock corrected by the server skew.
        val nowTrue = now.longValue + skew.longValue
        // The driver re-opened the request.
        if (r.reopenedBy == "driver" && (r.status == "open" || r.status == "expired")) {
            // This banner appears only while the request is open or expired. Once the status moves
            // on it disappears, even if reopenedBy still reads "driver".
            Surface(
                color = MaterialTheme.colorScheme.secondaryContainer,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth().testTag("amb_reopened"),
            ) { AmbulanceRequestTitle(r) }
        }
        // Statuses not listed fall to the empty else branch, which renders no head. The shared
        // sections after this when still run for them.
        when (r.status) {
            "accepted", "arrived" -> {
                val a = r.ambulance
                // The card needs a non-null ambulance. An accepted request without one shows only
                // the look-other and trip controls.
                if (a != null) AcceptedCard(r, a, scope, id)
                // While the status is accepted, a quiet driver gets the look-other action in a
                // highlighted box, and otherwise it is a plain button. For "arrived" both
                // conditions are false, so neither form shows.
                if (r.status == "accepted" && r.quiet)
                    Surface(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.fillMaxWidth().testTag("amb_quiet"),
                    ) { LookOtherSection(r, scope, id, lookingOther, errorMsg, req, reload) }
                else if (r.status == "accepted")
                    // The button is disabled while lookingOther is true, so a second tap cannot
                    // launch another replace before the first one returns.
                    OutlinedButton(
                        onClick = { lookOther(scope, lookingOther, errorMsg, id, req, reload) },
                        modifier = Modifier.fillMaxWidth().testTag("amb_look_other"),
                        enabled = !lookingOther.value,
                    ) { LookOtherButtonLabel(lookingOther.value) }
                // This depends only on canCloseTrip, not on which look-other form showed, so it
                // can appear for both accepted and arrived.
                if (r.canCloseTrip) {
                    Surface(
                        color = MaterialTheme.colorScheme.secondaryContainer,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.fillMaxWidth().testTag("amb_trip_over_box"),
                    ) { TripOverSection(scope, id, closingTrip, errorMsg, req, reload) }
                }
            }
            "expired" -> {
                // When fallback has entries, the call list is drawn further down for expired
                // requests, and the subtitle points to it. Otherwise a different subtitle is used.
                val (enSub, bnSub) = if (r.fallback.isNotEmpty())
                    "Please call one directly below." to "\u09a8\u09bf\u099a\u09c7 \u09a5\u09c7\u0995\u09c7 \u09b8\u09b0\u09be\u09b8\u09b0\u09bf \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8\u0964"
                else "Please call one from the list." to "\u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a5\u09c7\u0995\u09c7 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8\u0964"
                StatusHead(
                    R.drawable.ic_warning,
                    tr(
                        "No ambulance accepted",
                        "\u0995\u09cb\u09a8\u09cb \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8 \u09b0\u09be\u099c\u09bf \u09b9\u09af\u09bc\u09a8\u09bf",
                    ),
                    tr(enSub, bnSub),
                )
            }
            "done" -> {
                StatusHead(
                    R.drawable.ic_check_circle,
                    tr("Trip finished", "\u099f\u09cd\u09b0\u09bf\u09aa \u09b6\u09c7\u09b7"),
                    r.ambulance?.name ?: "",
                )
                // takeIf yields null unless the server allows calling the driver and the phone is
                // not blank. In that case the call button is skipped.
                val a = r.ambulance?.takeIf { r.canCallDriver && !it.phone.isBlank() }
                if (a != null)
                    OutlinedButton(
                        onClick = { callPhone(context, a.phone) },
                        modifier = Modifier.fillMaxWidth().testTag("amb_call_driver"),
                    ) { CallCarContent(a) }
                // The button hides once rated is true, whatever canRate says in a later request.
                // Tapping only sets rating, which the caller acts on.
                if (r.canRate && !rated.value)
                    Button(
                        onClick = { rating.value = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(tr("Rate the ambulance", "অ্যাম্বুলেন্সকে রেটিং দিন")) }
                // The receipt link and fare payment appear only for finished trips, both keyed by
                // this request.
                ReceiptLink(r.invoiceId)
                AmbFarePay(id, r.status)
            }
            "open" -> {
                // Seconds left until the request expires.
                val left = Math.max(0L, (r.expiresAt - nowTrue) / 1000)
                // Here left turns the corrected expiry gap into whole seconds, clamped at zero.
                // For example, expiresAt 100000 and nowTrue 25500 give 74.
                val quotes = r.quotes
                // QuoteList gets nowTrue for timing and the id being booked. The trailing lambda
                // passes the tapped quote to agree.
                if (quotes.isNotEmpty()) QuoteList(quotes, nowTrue, agreeing.value) {
                    agree(scope, agreeing, errorMsg, id, req, reload, it)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(36.dp), strokeWidth = 3.dp)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        // Once offers exist, the heading says it is waiting for more and uses
                        // titleSmall. With none, it says it is still searching and uses
                        // titleLarge.
                        val (enHead, bnHead) = if (quotes.isNotEmpty())
                            "Waiting for more offers…" to "\u0986\u09b0\u0993 \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac\u09c7\u09b0 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u2026"
                        else "Looking for an ambulance…" to "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8 \u0996\u09cb\u0981\u099c\u09be \u09b9\u099a\u09cd\u099b\u09c7\u2026"
                        Text(
                            tr(enHead, bnHead),
                            fontWeight = FontWeight.Bold,
                            style = if (quotes.isNotEmpty()) MaterialTheme.typography.titleSmall
                                else MaterialTheme.typography.titleLarge,
                        )
                        // The first matching case wins: moreAdded, then wave above 1, then quote
                        // mode, then the default. For example, a quote-mode request on wave 2 with
                        // moreAdded false shows the plain "Sent to N ambulances".
                        Text(
                            when {
                                r.moreAdded -> tr(
                                    "Sent to ${r.notified} ambulances — more were added",
                                    num(r.notified) + "\u099f\u09be \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u0986\u09b0\u0993 \u0997\u09be\u09a1\u09bc\u09bf \u09af\u09cb\u0997 \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                )
                                r.wave > 1 -> tr(
                                    "Sent to ${r.notified} ambulances",
                                    num(r.notified) + "\u099f\u09be \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                )
                                r.quote -> tr(
                                    "Sent to ${r.notified} nearby ambulances within your fare. Offers will show here.",
                                    "\u0986\u09aa\u09a8\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u0995\u09be\u099b\u09c7\u09b0 " + num(r.notified) +
                                        "\u099f\u09be \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac \u098f\u09b2\u09c7 \u098f\u0996\u09be\u09a8\u09c7 \u09a6\u09c7\u0996\u09be\u09ac\u09c7\u0964",
                                )
                                else -> tr(
                                    "Sent to ${r.notified} nearby ambulances. We'll tell you as soon as one accepts.",
                                    "\u0995\u09be\u099b\u09c7\u09b0 " + num(r.notified) +
                                        "\u099f\u09be \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0995\u09c7\u0989 \u09b0\u09be\u099c\u09bf \u09b9\u09b2\u09c7\u0987 \u099c\u09be\u09a8\u09be\u09ac\u09cb\u0964",
                                )
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // A null reached means no count is known and nothing is shown. Zero shows
                        // a bold call-below prompt, and any other count is reported as is.
                        when (val n = r.reached) {
                            null -> {}
                            0 -> Text(
                                tr(
                                    "The news hasn't reached any driver's phone. Please call one below.",
                                    "\u0995\u09cb\u09a8\u09cb \u099a\u09be\u09b2\u0995\u09c7\u09b0 \u09ab\u09cb\u09a8\u09c7 \u0996\u09ac\u09b0 \u09aa\u09cc\u0981\u099b\u09be\u09af\u09bc\u09a8\u09bf\u0964 \u09a8\u09bf\u099a\u09c7 \u09a5\u09c7\u0995\u09c7 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8\u0964",
                                ),
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.testTag("amb_reached_none"),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            else -> Text(
                                tr(
                                    "The news reached $n phone(s).",
                                    num(n) + " \u099c\u09a8\u09c7\u09b0 \u09ab\u09cb\u09a8\u09c7 \u0996\u09ac\u09b0 \u0997\u09c7\u099b\u09c7\u0964",
                                ),
                                modifier = Modifier.testTag("amb_reached"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // This is an extra line under the counts, shown whenever the server flags
                        // the chosen ambulance as skipped.
                        if (r.chosenSkipped) Text(
                            tr(
                                "The ambulance you chose isn't taking calls now. The others were told.",
                                "\u0986\u09aa\u09a8\u09be\u09b0 \u09ac\u09c7\u099b\u09c7 \u09a8\u09c7\u0993\u09af\u09bc\u09be \u0997\u09be\u09a1\u09bc\u09bf\u099f\u09be \u098f\u0996\u09a8 \u09a1\u09be\u0995 \u09a8\u09bf\u099a\u09cd\u099b\u09c7 \u09a8\u09be\u0964 \u0985\u09a8\u09cd\u09af\u09a6\u09c7\u09b0 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964",
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The timer is minutes and zero-padded seconds. For example, left 74 shows
                        // "1:14" and left 5 shows "0:05". Once expiry has passed, the clamp keeps
                        // it at "0:00".
                        Text(
                            tr("Waiting: ", "\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be: ") +
                                num("${left / 60}:${"${left % 60}".padStart(2, '0')}"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            "byPhone" -> {
                StatusHead(
                    R.drawable.ic_check_circle,
                    tr(
                        "You got an ambulance by phone",
                        "\u09ab\u09cb\u09a8\u09c7 \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8",
                    ),
                    r.ambulance?.name ?: "",
                )
                val a = r.ambulance?.takeIf { !it.phone.isBlank() }
                if (a != null)
                    OutlinedButton(
                        onClick = { callPhone(context, a.phone) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { CallCarContentRepeat(a) }
            }
            "cancelled" -> StatusHead(
                R.drawable.ic_info,
                tr(
                    "You cancelled the request",
                    "\u0986\u09aa\u09a8\u09bf \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c7\u099b\u09c7\u09a8",
                ),
                cancelReasonText(r.cancelReason.orEmpty()),
            )
            else -> {}
        }
        // Whether the fare-range ask still has room to be raised.
        val canRaise = r.raiseTo != null || r.maxFare != null || (!r.includeUnknown && r.unknownFree > 0)
        // This and the next condition differ only in canRaise. So a quote-mode open request past
        // its first wave with no offers shows either the raise box or, when fallback has entries,
        // this prompt. For example, raiseTo and maxFare null, includeUnknown false and unknownFree
        // 3 make canRaise true, so the box shows instead.
        if (r.status == "open" && r.quote && r.wave > 1 && r.quotes.isEmpty() && !canRaise && r.fallback.isNotEmpty())
            Text(
                tr(
                    "Nobody has offered yet. Please call one below.",
                    "\u098f\u0996\u09a8\u09cb \u0995\u09c7\u0989 \u09ad\u09be\u09a1\u09bc\u09be \u09ac\u09b2\u09c7\u09a8\u09a8\u09bf\u0964 \u09a8\u09bf\u099a\u09c7 \u09a5\u09c7\u0995\u09c7 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8\u0964",
                ),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("amb_call_below"),
            )
        if (r.status == "open" && r.quote && r.wave > 1 && r.quotes.isEmpty() && canRaise)
            // The lambda object is built and invoked right away inside the Surface content, so it
            // is rebuilt on each recomposition with the current request.
            Surface(
                color = MaterialTheme.colorScheme.tertiaryContainer,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth().testTag("amb_raise_box"),
            ) { AmbulanceRequestScreenLambda15(r, scope, id, raising, errorMsg, req, fareInfo)() }
        // raise is the only function here that writes fareInfo, so its message stays visible until
        // the next raise, whatever the status.
        InfoText(fareInfo.value)
        // The direct-call list is offered while the request waits, has expired, or was cancelled,
        // and only when the server sent fallback entries.
        if (r.fallback.isNotEmpty() && (r.status == "open" || r.status == "expired" || r.status == "cancelled")) {
            // The open status gets an "or call now" heading beside the live search. Expired and
            // cancelled requests get a nearest-free heading.
            val (enH, bnH) = if (r.status == "open")
                "Or call one now:" to "\u0985\u09a5\u09ac\u09be \u098f\u0996\u09a8\u0987 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8:"
            else "Nearest free ambulances:" to "\u0995\u09be\u099b\u09c7\u09b0 \u0996\u09be\u09b2\u09bf \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8:"
            Text(tr(enH, bnH), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            // Each fallback entry gets its own Surface. The item lambda receives context so it can
            // place calls, plus the scope and id for request steps.
            r.fallback.forEach { c ->
                Surface(
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) { AmbulanceRequestScreenLambda16Item(context, scope, c, r, id)() }
            }
        }
        // Here called is the list of ambulances the user has called. A non-empty list on an open
        // request offers the phone-booking claim, and tapping only sets asking for the caller.
        if (r.status == "open" && r.called.isNotEmpty()) {
            OutlinedButton(
                onClick = { asking.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("I booked by phone", "ফোনে বুক করেছি")) }
        }
        // Called ambulances other than the one that accepted.
        val called = r.called.filter { it.id != r.ambulance?.id }
        if (r.status in listOf("accepted", "arrived") && called.isNotEmpty()) {
            // okayed is compared with the accepted ambulance's id, and a match hides the box.
            // AmbulanceRequestButtons receives okayed and replacing to update them.
            val picked = okayed.value == r.ambulance?.id
            if (!picked) Surface(
                color = MaterialTheme.colorScheme.secondaryContainer,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth(),
            ) { AmbulanceRequestButtons(r, okayed, replacing) }
        }
        // active chooses between request details with a cancel action and a single Home button.
        // Cancel only sets cancelling, so confirmation and the request step belong to the caller.
        if (r.active) {
            Surface(
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth(),
            ) { AmbulanceRequestDetails(r) }
            TextButton(
                onClick = { cancelling.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("Cancel this call (no longer needed)", "এই ডাক বাতিল (আর দরকার নেই)")) }
        } else {
            // An inactive request offers only Home, which runs onBack as given.
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text(tr("Home", "হোম"))
            }
        }
        }
    }
    }
}

/** Books the offer [q]: the request comes back accepted; polling restarts either way. */
internal fun agree(
    scope: CoroutineScope, agreeing: MutableState<String>, errorMsg: MutableState<String?>, id: String,
    req: MutableState<AmbReq?>, reload: MutableIntState, q: AmbQuote,
) {
    // agreeing holds the id of the quote being booked, and the empty string means none. It is set
    // before the call so QuoteList can mark that offer while the request runs.
    scope.launch {
        agreeing.value = q.id
        errorMsg.value = null
        // reqCall catches ordinary failures into errorMsg, so the lines after it run whether or
        // not the booking succeeded.
        reqCall(errorMsg, req) { AmbRequests.agree(id, q.id, q.fare) }
        // An offer that failed to book may have expired or been taken, so the list is fetched fresh.
        reload.intValue++
        agreeing.value = ""
    }
}

/** Drops the quiet driver and looks for another ambulance. */
internal fun lookOther(
    scope: CoroutineScope, lookingOther: MutableState<Boolean>, errorMsg: MutableState<String?>, id: String,
    reqState: MutableState<AmbReq?>, reload: MutableIntState,
) {
    // Unlike agree, reload increments only when the replace succeeds. A failure leaves its message
    // in errorMsg and just clears the busy flag.
    scope.launch {
        lookingOther.value = true
        errorMsg.value = null
        // The second argument is passed as null here, and the returned request replaces reqState
        // on success.
        if (reqCall(errorMsg, reqState) { AmbRequests.replace(id, null) }) reload.intValue++
        lookingOther.value = false
    }
}

/** The patient closes a trip the driver left open. */
internal fun closeTrip(
    scope: CoroutineScope, closingTrip: MutableState<Boolean>, errorMsg: MutableState<String?>, id: String,
    reqState: MutableState<AmbReq?>, reload: MutableIntState,
) {
    // This follows the lookOther pattern with tripOver. The busy flag covers the call, and reload
    // increments only on success.
    scope.launch {
        closingTrip.value = true
        errorMsg.value = null
        if (reqCall(errorMsg, reqState) { AmbRequests.tripOver(id) }) reload.intValue++
        closingTrip.value = false
    }
}

/** Raises the budget to [maxFare] (and to cars not on the app when [unknown]); tells how many more were told. */
internal fun raise(
    scope: CoroutineScope, raising: MutableState<Boolean>, errorMsg: MutableState<String?>, id: String,
    reqState: MutableState<AmbReq?>, fareInfo: MutableState<String?>, maxFare: Int?, unknown: Boolean,
) {
    // raise does not use reqCall because AmbRequests.raise returns a pair, a sent count plus the
    // fresh request, and both are used.
    scope.launch {
        raising.value = true
        errorMsg.value = null
        try {
            // Once the request includes unknown drivers, each raise keeps them included.
            val (sent, fresh) = AmbRequests.raise(id, maxFare, unknown || reqState.value?.includeUnknown == true)
            // The fresh request replaces the state directly. reload is not incremented here.
            reqState.value = fresh
            // A positive count reports how many more were told. Zero reports that none were in
            // range, and that already-notified drivers may offer up to the new fare.
            fareInfo.value = if (sent > 0) tr("Sent to $sent more ambulance(s)",
                "\u0986\u09b0\u0993 ${num(sent)}\u099f\u09be \u0997\u09be\u09a1\u09bc\u09bf\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
            else tr("No new ambulance within this fare \u2014 drivers already notified can now offer up to it",
                "\u098f\u0987 \u09ad\u09be\u09a1\u09bc\u09be\u09af\u09bc \u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a8\u09cb \u0997\u09be\u09a1\u09bc\u09bf \u09a8\u09c7\u0987 \u2014 \u0986\u0997\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u099a\u09be\u09b2\u0995\u09b0\u09be \u098f\u0996\u09a8 \u098f\u0987 \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09ac\u09b2\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8")
        } catch (e: Throwable) {
            // TimeoutCancellationException extends CancellationException. Timeouts are therefore
            // shown as errors, while other cancellations propagate and skip the flag reset below.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        // The flag resets after success or a shown error, but not when cancellation was rethrown.
        raising.value = false
    }
}

/** Runs one request step; the fresh request replaces [req], a failure shows in [errorMsg]. */
private suspend fun reqCall(errorMsg: MutableState<String?>, req: MutableState<AmbReq?>, block: suspend () -> AmbReq?): Boolean =
    try {
        // block may return null, and that null is stored. invoke then shows only a retry row when
        // errorMsg is set, and the callers clear errorMsg first.
        req.value = block()
        true
    } catch (e: Throwable) {
        // The same cancellation rule as raise applies: scope cancellation propagates, and timeouts
        // become a visible error with a false result.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // The shown message comes from userText on the caught throwable, and returning false tells
        // callers not to increment reload.
        errorMsg.value = e.userText()
        false
    }
