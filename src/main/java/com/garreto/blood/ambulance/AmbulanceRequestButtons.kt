/*
 * Shows which ambulance is on its way and offers two buttons that write into state the caller
 * owns. "Yes" stores the ambulance's id in okayed, and "No — find another" sets replacing to true.
 * The composable only writes these two states. Whatever happens next depends on the caller reading
 * them.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton

// Asks whether another ambulance was also booked by phone once one is on its way.
@Composable
fun AmbulanceRequestButtons(
    req: AmbReq,
    okayed: MutableState<String?>,
    replacing: MutableState<Boolean>,
) = Column(
    Modifier.padding(14.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
) {
    val am = req.ambulance
    Text(
        tr(
            "${am?.name} is coming. Did you also book another one by phone?",
            "${req.ambulance?.name} আসছে। ফোনে অন্য গাড়িও ঠিক করেছেন?",
        ),
        style = MaterialTheme.typography.bodyMedium,
    )
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // This stores req.ambulance?.id. When the request has no ambulance, that id is null, so
        // tapping Yes leaves okayed.value null.
        Button({ okayed.value = req.ambulance?.id }) {
            Text(tr("Yes", "হ্যাঁ"), style = MaterialTheme.typography.bodyMedium)
        }
        // Replacing is only ever set to true here. Nothing in this composable resets it to false.
        OutlinedButton({ replacing.value = true }) {
            Text(tr("No — find another", "না — আরেকটা খুঁজুন"), style = MaterialTheme.typography.bodyMedium)
        }
    }
}
