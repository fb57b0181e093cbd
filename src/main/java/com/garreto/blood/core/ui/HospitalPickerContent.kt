/*
 * Draws a hospital picker whose state all belongs to the caller: a title, area chips bound to
 * district and upazilaId, a search field writing query, an optional add link, messages, the list,
 * and a Cancel row. Nothing here filters or loads hospitals. The list simply renders shown, so the
 * caller must keep shown in step with query, district and loading. Tapping a row hands the
 * hospital to onPick. The add link sets adding only after passing through LoginGate.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Hospital

@Composable
internal fun HospitalPickerContent(
    shown: State<List<Hospital>>,
    onPick: (Hospital) -> Unit,
    district: MutableState<String?>,
    upazilaId: MutableState<Int?>,
    query: MutableState<String>,
    adding: MutableState<Boolean>,
    infoMsg: MutableState<String?>,
    errorMsg: MutableState<String?>,
    loading: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    Column(Modifier.padding(vertical = 16.dp)) {
        Text(
            tr("Choose hospital", "হাসপাতাল বেছে নিন"),
            Modifier.padding(horizontal = 20.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The third callback value is ignored. Writing both states in one callback means any
            // recomposition sees the district and upazila change together.
            AreaChips(district.value, upazilaId.value, null, { s, u, _ ->
                district.value = s; upazilaId.value = u
            }, false, false)
            OutlinedTextField(
                query.value, { query.value = it }, Modifier.fillMaxWidth(),
                placeholder = { Text(tr("Search hospital", "হাসপাতাল সার্চ")) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            // The add link appears only after a district is chosen, matching the list, which is
            // also empty until then.
            if (district.value != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr("Not in the list?", "তালিকায় নেই?"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(onClick = { requestHospitalLogin(adding) }) {
                        Text(tr("Add hospital", "হাসপাতাল যোগ করুন"))
                    }
                }
            }
            InfoText(infoMsg.value)
            ErrorText(errorMsg.value)
        }

        // Taking the weight gives the list the leftover height, so the Cancel row below stays on
        // screen however long the list grows.
        LazyColumn(Modifier.weight(1f, fill = true)) {
            // The branch order matters. With no district, the prompt shows even if loading is
            // true; the spinner text wins over the list only once a district is set.
            if (district.value == null) {
                item {
                    InfoText(tr(
                        "Select a district above to choose a hospital",
                        "হাসপাতাল বাছতে ওপরে একটি জেলা নির্বাচন করুন",
                    ))
                }
            } else if (loading.value) {
                item { Text(tr("Loading…", "লোড হচ্ছে..."), Modifier.padding(16.dp)) }
            } else {
                // Keying by id keeps row identity stable as the filter changes. Lazy lists reject
                // duplicate keys, so shown must not repeat an id. An empty shown draws no rows and
                // no empty-state text.
                items(shown.value, key = { it.id }) { h ->
                    Text(
                        h.nameEn,
                        Modifier.fillMaxWidth().clickable { onPick(h) }.padding(12.dp),
                    )
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.End) {
            // Cancel only calls onDismiss and clears none of the caller's states.
            TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) }
        }
    }
}

/** Asks the user to log in, then opens the add-hospital form. */
private fun requestHospitalLogin(adding: MutableState<Boolean>) {
    // This picker never opens the form itself; it only sets adding inside the callback it hands to
    // LoginGate.require.
    LoginGate.require(tr(
        "Log in to request a hospital",
        "হাসপাতাল যোগের অনুরোধ করতে লগইন করুন",
    )) { adding.value = true }
}
