/*
 * Draws the body of the accepted-request card from the AmbReq and AmbCar it is given, and keeps no
 * state of its own. A header row pairs a round ambulance badge with a status label, the vehicle
 * name and an optional distance. A fare panel follows only when the request has an agreed fare,
 * and the shared contact controls close the column. The context, coroutine scope and myId are not
 * used for display; they only reach callDuringRequest when the phone action is pressed.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the accepted card: the ambulance's status, name and distance, the agreed
 * fare when one is set, and the contact/chat actions.
 */
@Composable
internal fun AcceptedCardContent(
    req: AmbReq,
    car: AmbCar,
    ctx: Context,
    scope: CoroutineScope,
    myId: String,
    scheme: ColorScheme,
) {
    // The outer column pads the card by 16dp and puts 10dp between the header row, the fare panel
    // and the contact controls, so when there is no fare the header and controls sit 10dp apart.
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 48dp circle is filled with the primary colour, and the 26dp icon inside is
            // tinted onPrimary so it stays readable on that fill.
            Box(
                Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(scheme.primary),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(R.drawable.ic_ambulance, null, tint = scheme.onPrimary, modifier = Modifier.size(26.dp))
            }
            Spacer(Modifier.width(14.dp))
            // Weight 1f gives the text column all the width left after the 48dp badge and the 14dp
            // gap, so a long name wraps inside the row instead of pushing past it.
            Column(Modifier.weight(1f)) {
                // The checks run in priority order. A status of "arrived" wins even when onWayAt
                // is set. Otherwise any onWayAt above zero shows "On the way". When onWayAt is
                // zero or negative and quiet is true, the label is "Accepted", and anything else
                // shows "Coming". For example, a different status with onWayAt 0 and quiet false
                // shows "Coming".
                Text(
                    if (req.status == "arrived") tr("Arrived", "পৌঁছেছে")
                    else if (req.onWayAt > 0) tr("On the way", "রওনা দিয়েছেন")
                    else if (req.quiet) tr("Accepted", "রাজি হয়েছেন")
                    else tr("Coming", "আসছে"),
                    style = MaterialTheme.typography.labelLarge, color = scheme.onPrimaryContainer,
                )
                Text(
                    car.name,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold, color = scheme.onPrimaryContainer,
                )
                // When kmText returns null, the distance line is left out entirely rather than
                // shown empty. Otherwise the text gets a translated "away" suffix.
                kmText(car.km, car.kmApprox)?.let {
                    Text(
                        "$it${tr(" away", " দূরে")}",
                        style = MaterialTheme.typography.bodyMedium, color = scheme.onPrimaryContainer,
                    )
                }
            }
        }
        // Agreed fare, shown only when one is set.
        req.agreedFare?.let { f ->
            val amt = f.toInt()
            Surface(
                Modifier.fillMaxWidth().testTag("amb_agreed_fare"),
                shape = RoundedCornerShape(12.dp),
                color = scheme.surface,
            ) {
                Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Text(
                        tr("Agreed fare", "ঠিক হওয়া ভাড়া"),
                        style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant,
                    )
                    // amt is the fare after toInt, so taka always receives an Int.
                    Text(
                        taka(amt),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold, color = scheme.primary,
                    )
                    // A blank or whitespace-only label hides the destination line. Because this
                    // line sits inside the fare panel, a destination is never shown without an
                    // agreed fare.
                    if (req.destLabel.isNotBlank()) {
                        Text(
                            tr("To ", "গন্তব্য: ") + req.destLabel,
                            style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        // Contact + chat via the shared module.
        ContactActions(
            ctx = "ambulance",
            refId = req.id,
            name = car.name,
            phone = if (car.phone.isBlank()) null else car.phone,
            style = ContactStyle.PRIMARY_PHONE,
            // No call action when the ambulance has no phone number.
            onPhone = if (car.phone.isBlank()) null else {
                { callDuringRequest(ctx, scope, car, myId) }
            },
            chatEnabled = true,
            onChat = { openChat("ambulance", req.id) },
        )
    }
}
