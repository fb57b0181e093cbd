/*
 * Builds a `LazyColumn` from three state holders owned by the caller, so changes to them trigger
 * recomposition. The list always starts with the error item. After that, `loaded` is checked
 * before `req`, then the request status picks a heading. The pick-up, destination and ambulance
 * details follow. Nothing in the list writes back to the state.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.str
import org.json.JSONObject

// Body of CareAmbulanceScreen: a read-only view of the member's ambulance
// request and of the car that took it.

internal class CareAmbulanceScreenContent(
    private val errorMsg: MutableState<String?>,
    private val req: MutableState<JSONObject?>,
    private val loaded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .testTag("care_ambulance"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // This item is added before either early return, so it is present in every state of
            // the screen.
            item {
                ErrorText(errorMsg.value)
            }
            // `req` is read once here, so every item built in this pass uses the same request
            // object.
            val rq = req.value
            // Until `loaded` is true, `req` is ignored. A null request at this stage means it has
            // not been fetched yet, not that none exists. The loading line appears only when no
            // error is set, so an error replaces it instead of sitting beside it.
            if (!loaded.value) {
                if (errorMsg.value == null) {
                    item {
                        Text(
                            tr(
                                "Loading\u2026",
                                "লোড হচ্ছে\u2026"
                            )
                        )
                    }
                }
                return@LazyColumn
            }
            // Once loaded, a null request means there is nothing to show, and the list ends after
            // this message.
            if (rq == null) {
                item {
                    Text(
                        tr(
                            "No ambulance request here.",
                            "এখানে কোনো অ্যাম্বুলেন্স অনুরোধ নেই।"
                        )
                    )
                }
                return@LazyColumn
            }
            // `optJSONObject` yields null when the key is missing or is not an object. In that
            // case the ambulance name and phone lines below are skipped.
            val amb = rq.optJSONObject("ambulance")
            item {
                // Any status not listed here falls to the `else` heading, "No ambulance accepted
                // in time", including a blank or unrecognised value.
                val heading = when (str(rq, "status")) {
                    "open" -> tr(
                        "Waiting for an ambulance to accept",
                        "অ্যাম্বুলেন্স রাজি হওয়ার অপেক্ষায়"
                    )

                    "accepted" -> {
                        // `optLong` returns 0 when `onWayAt` is missing or not numeric. An
                        // accepted request with `onWayAt` absent or 0 therefore reads "An
                        // ambulance is coming", while a value such as 1 reads "on the way".
                        if (rq.optLong("onWayAt") > 0L) {
                            tr(
                                "The ambulance is on the way",
                                "অ্যাম্বুলেন্স রওনা দিয়েছে"
                            )
                        } else {
                            tr("An ambulance is coming", "অ্যাম্বুলেন্স আসছে")
                        }
                    }

                    "arrived" -> {
                        tr(
                            "The ambulance has arrived",
                            "অ্যাম্বুলেন্স পৌঁছেছে"
                        )
                    }

                    "done" -> tr("Trip finished", "ট্রিপ শেষ")
                    "cancelled" -> {
                        tr(
                            "The request was cancelled",
                            "অনুরোধ বাতিল হয়েছে"
                        )
                    }

                    "byPhone" -> {
                        tr(
                            "They found a car by phone",
                            "ফোনে গাড়ি পেয়েছেন"
                        )
                    }

                    else -> tr(
                        "No ambulance accepted in time",
                        "সময়ের মধ্যে কোনো অ্যাম্বুলেন্স রাজি হয়নি"
                    )
                }
                Text(
                    heading,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                SmallNote(
                    tr(
                        "You can only watch this. The request is theirs.",
                        "আপনি শুধু দেখতে পারবেন। অনুরোধটা ওঁর নিজের।"
                    )
                )
            }
            item {
                // Pick-up and destination lines are added only when their text is non-blank, so an
                // empty field leaves no bare label.
                if (str(rq, "pickup").isNotBlank()) Text(
                    tr(
                        "Pick-up",
                        "কোথা থেকে"
                    ) + ": " + str(rq, "pickup"),
                    style = MaterialTheme.typography.bodyMedium
                )
                if (str(rq, "destLabel").isNotBlank()) Text(
                    tr(
                        "Going to",
                        "কোথায় যাবে"
                    ) + ": " + str(rq, "destLabel"),
                    style = MaterialTheme.typography.bodyMedium
                )
                // The name line is shown whenever an ambulance object exists, even if its name is
                // blank. The phone line needs a non-blank number, which is passed through `num`
                // before display.
                if (amb != null) {
                    Text(
                        tr("Ambulance", "অ্যাম্বুলেন্স") + ": " + str(amb, "name"),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    if (str(amb, "phone").isNotBlank()) {
                        Text(
                            num(str(amb, "phone")),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }
}
