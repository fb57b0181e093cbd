/*
 * Renders one ambulance row with the car's name and optional distance on the left and a call
 * button on the right. The button hands the context, scope and car to callDuringRequest, along
 * with the request id when the request is active.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import kotlinx.coroutines.CoroutineScope

/** One ambulance row: name/distance + call button (delegates to [callDuringRequest]). */
internal class AmbulanceRequestScreenLambda16Item(
    private val context: Context,
    private val scope: CoroutineScope,
    private val car: AmbCar,
    private val req: AmbReq,
    private val id: String,
) {

    @Composable
    operator fun invoke() {
        Row(
            modifier = androidx.compose.ui.Modifier
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left after the button, so a long name is
            // cut to one ellipsized line instead of pushing the Call button off the row.
            Column(modifier = androidx.compose.ui.Modifier.weight(1f)) {
                Text(
                    car.name,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // kmText receives both the distance and the kmApprox flag; when it yields null the
                // distance line is left out and only the name shows.
                val km = kmText(car.km, car.kmApprox)
                if (km != null) {
                    Text(
                        km,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The click lambda is remembered on all five inputs, so when req.active changes it is
            // rebuilt and the id argument switches between id and null.
            Button(
                onClick = remember(context, scope, car, req, id) {
                    // The request id is only passed along while the request is still active.
                    { callDuringRequest(context, scope, car, if (req.active) id else null) }
                },
                content = {
                    Text(
                        tr(
                            "Call",
                            "কল করুন",
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
            )
        }
    }

}
