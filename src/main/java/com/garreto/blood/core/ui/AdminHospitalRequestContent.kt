/*
 * Renders one pending hospital request for an admin and reports each choice through onResolve as
 * hospital id, action ("merge", "approve" or "reject") and an optional target id. The hospital's
 * details come first, then one merge row per possible duplicate, then the approve and reject
 * chips. The caller owns busyId: while it is non-null every action button is disabled, and when it
 * equals this hospital's id the approve chip shows a progress label.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.HospitalRequestItem
import com.garreto.blood.doctor.Hospitals
import com.garreto.blood.work.phoneText

/** Body of one pending hospital request: details, possible duplicates to merge into, and approve/reject actions. */
@Composable
fun AdminHospitalRequestContent(
    hospital: Hospital, item: HospitalRequestItem,
    onResolve: (String, String, String?) -> Unit, busyId: String?,
) {
    Column(Modifier.fillMaxWidth().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(hospital.nameEn, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        if (hospital.nameBn.isNotBlank()) {
            Text(hospital.nameBn, style = MaterialTheme.typography.bodyMedium)
        }
        Text("${Hospitals.typeLabel(hospital.type)} · ${Areas.label(hospital.district, hospital.upazilaId, hospital.unionId)}",
            style = MaterialTheme.typography.bodySmall)
        if (hospital.address.isNotBlank()) Text(hospital.address, style = MaterialTheme.typography.bodySmall)
        if (hospital.phone.isNotBlank()) Text(phoneText(hospital.phone), style = MaterialTheme.typography.bodySmall)
        // The count line appears only for two or more requesters. For a count of 3 the English
        // text reads "Requested by 3 people", while the Bengali text formats the number with num.
        if (item.count > 1) Text(tr("Requested by ${item.count} people", "${num(item.count)} জন অনুরোধ করেছেন"),
            style = MaterialTheme.typography.bodySmall)
        if (item.possibleDuplicates.isNotEmpty()) {
            Text(tr("Possible duplicates — merge into:", "সম্ভাব্য একই হাসপাতাল — মিলিয়ে দিন:"),
                color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelLarge)
            item.possibleDuplicates.forEach { dup ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Unlike the header line, this area label passes null for the district and
                    // gives only the duplicate's upazila, with no union.
                    Text("${dup.label} · ${Areas.label(null, dup.upazilaId)}",
                        modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    // The duplicate's id goes in the third argument, so this request's hospital.id
                    // is merged into dup.id.
                    TextButton(onClick = { onResolve(hospital.id, "merge", dup.id) }, enabled = busyId == null) {
                        Text(tr("Merge", "মার্জ"))
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Any non-null busyId disables every button, including this request's own, so no
            // second action can start while one is pending.
            AssistChip(onClick = { onResolve(hospital.id, "approve", null) }, enabled = busyId == null, label = {
                Text(if (busyId == hospital.id) tr("Approving…", "অনুমোদন…") else tr("Approve", "অনুমোদন"))
            })
            // The reject label never changes. When busyId matches this hospital, only the approve
            // chip shows progress, whichever action was chosen.
            AssistChip(onClick = { onResolve(hospital.id, "reject", null) }, enabled = busyId == null,
                label = { Text(tr("Reject", "বাতিল")) })
        }
    }
}
