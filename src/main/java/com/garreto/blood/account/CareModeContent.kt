/*
 * Renders the page used while acting for a patient: a banner card, a row of pill tabs built from
 * keys, and a body chosen by the tab string. Picking a pill only writes that key into tabKey. The
 * body switches on the tab parameter, so the view changes once tab comes back in with the new key.
 * The default branch shows a Find Doctor button above the patient appointments list.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.doctor.appointment.AppointmentsList
import com.garreto.blood.health.WeightPage
import com.garreto.blood.health.WeightText
import com.garreto.blood.invoice.ReceiptsAndExpenses
import com.garreto.blood.rx.MyPrescriptionsScreen

/**
 * Page shown while acting for a patient: a context banner, the patient's Serials / Prescriptions
 * / Receipts / Weight tabs, and a Find Doctor button above the appointments list.
 */
@Composable
internal fun CareModeContent(padding: PaddingValues, patientName: String, keys: List<String>, tab: String, tabKey: MutableState<String?>,
                             profile: Profile, patientUid: String, onFindDoctor: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Top) {
        CareActingCard(patientName)
        // Any key other than serials, rx or receipts gets the weight label and icon, so keys
        // [serials, x] shows two pills, the second titled as weight.
        val tabs = keys.map { k -> when (k) {
            "serials" -> PillTab(tr("Serials", "সিরিয়াল"), R.drawable.ic_calendar_month)
            "rx" -> PillTab(tr("Prescriptions", "প্রেসক্রিপশন"), R.drawable.ic_medication)
            "receipts" -> PillTab(tr("Receipts", "রসিদ"), R.drawable.ic_payments)
            else -> PillTab(WeightText.title(), R.drawable.ic_fitness_center)
        } }
        // The lambda is remembered per keys list so it is reused across recompositions. Index i
        // maps back to keys[i], so i = 1 with [serials, rx] stores rx.
        val selectTab = remember(keys) { { i: Int -> tabKey.value = keys[i] } }
        // indexOf gives -1 when tab is not among keys.
        PillTabs(selected = keys.indexOf(tab), tabs = tabs, onSelect = selectTab)
        // weight(1f) gives the body all the height left under the banner and tabs.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Any unmatched tab value, serials included, falls to the appointments branch.
            when (tab) {
                "rx" -> MyPrescriptionsScreen(profile, {})
                "weight" -> WeightPage()
                "receipts" -> ReceiptsAndExpenses(patientUid = patientUid)
                else -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
                    OutlinedButton(onClick = onFindDoctor, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("care_find_doctor"),
                        content = { Text(tr("Find Doctor", "ডাক্তার খুঁজুন")) })
                    // The nested weight lets the list fill the space left below the button.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        AppointmentsList("patient", "", null)
                    }
                }
            }
        }
    }
}
