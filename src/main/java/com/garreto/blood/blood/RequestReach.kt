/*
 * Shows how far a request has reached: a headline from the number of willing donors, and blood
 * banks near the request that the user can call. NearbyBanks loads banks in a LaunchedEffect keyed
 * on the request id. It draws nothing until a non-empty list arrives.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone
import kotlinx.coroutines.launch

/** How far the request has reached: the donors who agreed against what is needed. */
@Composable
fun ReachLine(r: BloodRequest, willing: Int) {
    Text(ReachText.title(willing, r.fulfilled), style = MaterialTheme.typography.titleSmall)
}

/** Blood banks of the request's district that hold the patient's group, each with a call button. */
@Composable
fun NearbyBanks(r: BloodRequest) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered per r.id, so moving to another request starts from an empty list instead of
    // showing the previous request's banks while loading.
    var banks by remember(r.id) { mutableStateOf<List<BloodBank>>(emptyList()) }
    LaunchedEffect(r.id) {
        // The district is the one nearest the request's coordinates. Any exception from the lookup
        // becomes an empty list, which hides the whole section.
        banks = runCatching { BloodBanks.inDistrict(Districts.nearest(r.lat, r.lng).en, r.patientGroup) }.getOrDefault(emptyList())
    }
    if (banks.isEmpty()) return
    SectionTitle(tr("Blood banks nearby", "কাছের ব্লাড ব্যাংক"))
    banks.forEach { bank ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(bank.name, Modifier.weight(1f))
            TextButton({
                // The call is recorded in the background and its failure ignored; the dialer opens
                // at once without waiting for it.
                scope.launch { runCatching { BloodBanks.called(bank.id) } }
                callPhone(context, bank.phone)
            }) { Text(ReachText.CALL_BUTTON) }
        }
    }
}
