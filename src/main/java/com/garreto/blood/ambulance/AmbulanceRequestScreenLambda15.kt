/*
 * Shows a prompt and up to three fare buttons for a request that has no offers yet, each calling
 * raise with the shared scope, the raising, error, request and fare-info states, the request id, a
 * fare argument and a flag. Which buttons appear depends on the request: raiseTo for the first,
 * maxFare for the second, and includeUnknown with unknownFree for the third. Every button reads
 * raising.value for its enabled state, so while it is true all of them are disabled together.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CoroutineScope

/** Fare-actions panel: raise, offer-max and open-to-unknown buttons for a request (delegates to [raise]). */
internal class AmbulanceRequestScreenLambda15(
    private val req: AmbReq,
    private val scope: CoroutineScope,
    private val id: String,
    private val raising: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val reqState: MutableState<AmbReq?>,
    private val fareInfo: MutableState<String?>,
) {

    @Composable
    operator fun invoke() {
        // The 14dp padding and 8dp spacing apply to the prompt and whichever buttons qualify; if
        // none do, only the prompt remains.
        Column(
            modifier = androidx.compose.ui.Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                tr("Nobody has offered yet. Raise the fare to reach more ambulances:",
                   "\u098f\u0996\u09a8\u09cb \u0995\u09c7\u0989 \u09ad\u09be\u09a1\u09bc\u09be \u09ac\u09b2\u09c7\u09a8\u09a8\u09bf\u0964 \u0986\u09b0\u0993 \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09a4\u09c7 \u09ad\u09be\u09a1\u09bc\u09be \u09ac\u09be\u09a1\u09bc\u09be\u09a8:"),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The raise button exists only when the request carries a raiseTo value; when it is
            // null the whole block is skipped.
            val raise = req.raiseTo
            if (raise != null) {
                // The same integer feeds both the label and the call, so a raiseTo that converts
                // to 500 shows "Raise my fare to ৳500" and passes 500 to raise.
                val target = raise.toInt()
                // remember is keyed on target, so a new suggested amount rebuilds the click lambda
                // instead of reusing one that holds an older figure.
                Button(
                    onClick = remember(scope, id, target) {
                        {
                            raise(
                                scope, raising, errorMsg, id, reqState, fareInfo,
                                target, false,
                            )
                        }
                    },
                    enabled = !raising.value,
                    modifier = androidx.compose.ui.Modifier.testTag("amb_raise"),
                    content = {
                        Text(
                            tr(
                                "Raise my fare to ৳$target",
                                "আমার ভাড়া বাড়িয়ে ৳$target করুন",
                            ),
                            fontWeight = FontWeight.SemiBold,
                        )
                    },
                )
            }
            // ceiling is only tested for null; this button passes null as the fare rather than
            // this value.
            val ceiling = req.maxFare
            if (ceiling != null) {
                OutlinedButton(
                    onClick = remember(scope, id) {
                        {
                            raise(
                                scope, raising, errorMsg, id, reqState, fareInfo,
                                null, false,
                            )
                        }
                    },
                    enabled = !raising.value,
                    content = {
                        Text(
                            tr(
                                "Offer them my max fare",
                                "সবাইকে আমার সর্বোচ্চ ভাড়া বলুন",
                            ),
                        )
                    },
                )
            }
            // Shown only while the request is not yet open to unknown ambulances and at least one
            // is free; unknownFree of 3 names 3 other ambulances, while 0 hides the button.
            if (!req.includeUnknown && req.unknownFree > 0) {
                OutlinedButton(
                    onClick = remember(scope, id, req) {
                        {
                            // Keyed on req because the lambda reads req.maxFare when clicked,
                            // which may be null since this branch never checks it; this is the
                            // only call that passes true.
                            raise(
                                scope, raising, errorMsg, id, reqState, fareInfo,
                                req.maxFare, true,
                            )
                        }
                    },
                    enabled = !raising.value,
                    content = {
                        Text(
                            tr(
                                "Also open it to ${req.unknownFree} other ambulances not on the app",
                                "অ্যাপে নেই এমন ${req.unknownFree}টি গাড়ির কাছেও খুলে দিন",
                            ),
                        )
                    },
                )
            }
        }
    }

}
