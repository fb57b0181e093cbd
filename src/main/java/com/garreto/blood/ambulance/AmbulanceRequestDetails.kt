/*
 * Lays out an ambulance request as a column of icon-and-text lines. The lines cover the request
 * type, the area, the pickup point and, when present, the destination, the fare cap and a
 * free-text note. The destination and fare cap lines appear only for quote requests. The fare cap
 * also needs the status to be "open". The "amb_req_info" test tag lets UI tests find the column.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.doctor.Areas

@Composable
fun AmbulanceRequestDetails(req: AmbReq) {
    Column(
        Modifier.padding(14.dp).testTag("amb_req_info"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        IconLine(
            R.drawable.ic_ambulance,
            "${tr("Type: ", "ধরন: ")}${AmbReqTypes.label(req.type)}",
        )
        val gps = req.gps
        // The area label gets a suffix only when req.gps is true. Otherwise the label stands
        // alone.
        IconLine(
            R.drawable.ic_map,
            Areas.label(req.district, req.upazilaId, req.unionId) +
                if (gps) tr(" · current location given", " · এখনকার জায়গা দেওয়া") else "",
        )
        IconLine(R.drawable.ic_location_on, req.pickup)
        // Both conditions must hold. The oxygen suffix is attached only to this line, so oxygen is
        // not shown when the destination line is hidden.
        if (req.quote && req.destLabel.isNotBlank()) {
            IconLine(
                R.drawable.ic_local_hospital,
                "${tr("Going to: ", "যাবেন: ")}${req.destLabel}" +
                    if (req.oxygen) tr(" · oxygen", " · অক্সিজেন") else "",
            )
        }
        // A null maxFare reads as "any". Otherwise the value goes through toInt() before taka
        // formats it.
        if (req.quote && req.status == "open") {
            IconLine(
                R.drawable.ic_tune,
                "${tr("Fare up to: ", "ভাড়া সর্বোচ্চ: ")}${
                    req.maxFare?.let { taka(it.toInt()) } ?: tr("any", "যেকোনো")
                }",
            )
        }
        // Notes that are empty or whitespace-only are skipped.
        if (req.note.isNotBlank()) IconLine(R.drawable.ic_info, req.note)
    }
}
