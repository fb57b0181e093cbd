package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.core.ui.openUrl
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.doctor.Areas
import com.garreto.blood.work.ActionRow
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.CoroutineScope

/**
 * Card for one ambulance request. When mine is true it shows the driver's own trip with its
 * contact details and actions. Otherwise it shows an open request in one of three forms: waiting
 * on a quote already sent, a fare entry form, or a plain open call.
 */
internal class AmbulanceCallsSectionLambda(private val req: AmbDriverReq, private val names: Map<String, String>, private val mine: Boolean, private val scheme: ColorScheme, private val driver: Boolean, private val invAmb: Boolean, private val busy: MutableState<String?>, private val finishing: MutableState<AmbDriverReq?>, private val confirmFinish: MutableState<AmbDriverReq?>, private val scope: CoroutineScope, private val onChanged: () -> Unit, private val errorMsg: MutableState<String?>, private val infoMsg: MutableState<String?>, private val reload: MutableIntState, private val context: Context, private val cancelling: MutableState<AmbDriverReq?>, private val fares: MutableState<Map<String, String>>, private val callSeg: MutableState<String?>) {
    @Composable
    operator fun invoke() {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            val prefix = kmText(req.km, req.kmApprox)?.let { it + tr(" away", " দূরে") + " · " } ?: ""
            // The union is passed only for the driver's own trip, so open requests show a coarser
            // area. When kmText gives a value, the label reads "<distance> away · <area>".
            val home = prefix + Areas.label(req.district, req.upazilaId, req.unionId.takeIf { mine })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr(
                        if (mine) {
                            // Only the status "arrived" changes the title. Every other status
                            // reads as still going.
                            if (req.status == "arrived") "You arrived" else "You're going"
                        } else {
                            "Ambulance needed"
                        },
                        if (mine) {
                            if (req.status == "arrived") "আপনি পৌঁছেছেন" else "আপনি যাচ্ছেন"
                        } else {
                            "অ্যাম্বুলেন্স দরকার"
                        }
                    ),
                    Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(timeAgo(req.createdAt), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // A blank vehicle name counts as no name, and the line is skipped.
            val nm = carNameOf(req, names).takeIf { it.isNotBlank() }
            if (nm != null) {
                Text(
                    tr("Your vehicle: ", "\u0986\u09aa\u09a8\u09be\u09b0 \u0997\u09be\u09a1\u09bc\u09bf: ") + nm,
                    Modifier.testTag("amb_call_car"),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            if (mine) {
                // The driver name is hidden when driver is true or when the name is blank.
                val driverName = req.driverName?.takeIf { !driver && it.isNotBlank() }
                if (driverName != null) {
                    IconLine(
                        R.drawable.ic_badge,
                        AmbCallText.driver(driverName)
                    )
                }
            }
            if (req.called) {
                Tag(tr("The patient called you", "রোগী আপনাকে ফোন করেছেন"), scheme.error, scheme.onError)
            }
            IconLine(R.drawable.ic_map, home)
            if (mine && req.pickup.isNotBlank()) {
                IconLine(R.drawable.ic_location_on, req.pickup)
            }
            if (mine && req.note.isNotBlank()) {
                IconLine(R.drawable.ic_info, req.note)
            }
            // Pickup, note, patient name and phone appear only when mine is true. Open requests
            // show this notice in their place.
            if (!mine) {
                Text(AmbCallText.afterAgree(), Modifier.testTag("amb_call_private"), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            val ox = if (req.oxygen) tr(" · oxygen needed", " · অক্সিজেন লাগবে") else ""
            IconLine(
                R.drawable.ic_ambulance,
                tr("Type: ", "ধরন: ") + AmbReqTypes.label(req.type) + ox
            )
            // The destination is shown only for quote requests that have a non-empty label.
            if (req.quote && req.destLabel.isNotBlank()) {
                IconLine(R.drawable.ic_local_hospital, tr("Going to: ", "যাবেন: ") + req.destLabel)
            }
            if (mine && req.agreedFare != null) {
                Surface(
                    Modifier.testTag("amb_driver_agreed"),
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surface
                ) {
                    AgreedFareText(req)()
                }
            }
            if (mine) {
                if (req.patientName.isNotBlank()) {
                    IconLine(
                        R.drawable.ic_person_outline,
                        req.patientName
                    )
                }
                if (req.phone.isNotBlank()) {
                    IconLine(
                        R.drawable.ic_call,
                        phoneText(req.phone)
                    )
                }
                // The finish button is passed as a slot so DriverCallActions decides where it
                // goes.
                val finish: @Composable () -> Unit = {
                    AmbulanceFinishButton(invAmb, req, busy, finishing, confirmFinish)()
                }
                ActionRow(key = req.key, primary = {
                    AmbulanceActionContent(req, scope, onChanged, driver, finish, busy, errorMsg, infoMsg, reload)
                }, more = {
                    DriverCallMenu(req, context, busy, cancelling)
                })
            } else {
                // A quote request that already has myQuoteFare was offered on by this driver, so
                // the card waits for an answer instead of asking for a fare again.
                if (req.quote && req.myQuoteFare != null) {
                    Surface(
                        Modifier
                            .fillMaxWidth()
                            .testTag("amb_quote_wait"),
                        shape = RoundedCornerShape(12.dp),
                        color = scheme.surface
                    ) {
                        AmbulanceFareInfo(req, scheme)()
                    }
                    ActionRow(Modifier, req.key, false, more = {
                        DeclineButton(req, scope, busy, errorMsg, infoMsg, driver, reload, onChanged)
                    })
                } else if (req.quote) {
                    // Draft fares are keyed by req.key so each card keeps its own input. With no
                    // draft the suggested fare fills the field, otherwise it starts empty.
                    val typed = fares.value[req.key] ?: req.suggestedFare?.toString() ?: ""
                    val parsed = parseTaka(typed)
                    // An offer needs a parsed amount of at least 100, so "99" or unparseable text
                    // is rejected. An empty field is not shown as an error because isError also
                    // requires non-blank text.
                    val ok = parsed != null && parsed >= 100
                    // When canOffer is false the field is disabled and the no-more-offers text
                    // replaces the hint. The inverted flag is also passed to FareOfferActions.
                    val gate = req.canOffer
                    val fareNote = if (req.suggestedFare != null) {
                        tr("From your fare list: ", "\u0986\u09aa\u09a8\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a5\u09c7\u0995\u09c7: ") + taka(req.suggestedFare)
                    } else {
                        tr(
                            "Not in your fare list — write your fare.",
                            "\u0986\u09aa\u09a8\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09c7\u0987 \u2014 \u09ad\u09be\u09a1\u09bc\u09be \u09b2\u09bf\u0996\u09c1\u09a8\u0964"
                        )
                    }
                    SmallNote(fareNote + (if (req.night) tr(" · night", " · রাত") else ""))
                    // The handler is remembered per req, so it is rebuilt when the request changes
                    // and always writes under the current key.
                    OutlinedTextField(
                        value = typed,
                        // Typed fares are kept per request and capped at 7 characters
                        onValueChange = remember(req) { { value: String -> fares.value += req.key to value.take(7) } },
                        Modifier
                            .fillMaxWidth()
                            .testTag("amb_fare_input"),
                        enabled = gate,
                        label = { Text(SchedText.fareField()) },
                        isError = typed.isNotBlank() && !ok,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    if (!gate) {
                        Text(AmbCallText.noMoreOffers(), Modifier.testTag("amb_no_more"), color = scheme.error, style = MaterialTheme.typography.bodySmall)
                    } else {
                        Text(AmbCallText.fareHint(), Modifier.testTag("amb_fare_hint"), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    ActionRow(key = req.key, primary = {
                        AcceptButton(req, parsed, callSeg, busy, ok, !gate, errorMsg, infoMsg, scope, driver, reload, onChanged)
                    }, more = {
                        DeclineButton(req, scope, busy, errorMsg, infoMsg, driver, reload, onChanged)
                    })
                } else {
                    ActionRow(key = req.key, primary = {
                        Button(
                            { accept(callSeg, infoMsg, scope, busy, errorMsg, onChanged, driver, reload, req, null) },
                            Modifier.heightIn(min = 48.dp).testTag("amb_accept"), busy.value == null,
                        ) { AcceptButtonContent(req, busy)() }
                    }, more = {
                        DeclineButtonAlt(req, scope, busy, errorMsg, infoMsg, driver, reload, onChanged)
                    })
                }
            }
        }
    }
}

/** The car's name for a call: the owner's label for it, else the name the server sent. */
internal fun carNameOf(r: AmbDriverReq, names: Map<String, String>): String = names[r.ambulanceId] ?: r.ambulanceName

/** The driver's other actions on an own trip: call the patient, open the pickup on a map, give the trip up. */
@Composable
private fun DriverCallMenu(req: AmbDriverReq, context: Context, busy: MutableState<String?>, cancelling: MutableState<AmbDriverReq?>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (req.phone.isNotBlank()) SmallAction(SchedText.call(), R.drawable.ic_call, { callPhone(context, req.phone) })
        SmallAction(SchedText.onMap(), R.drawable.ic_map, {
            openUrl(context, ambMapUri(req.lat, req.lng, req.pickup, req.district, req.upazilaId, req.unionId))
        })
        SmallAction(tr("Can't go", "যেতে পারছি না"), R.drawable.ic_close, { cancelling.value = req },
            Modifier.testTag("amb_driver_cancel"), enabled = busy.value == null)
    }
}
