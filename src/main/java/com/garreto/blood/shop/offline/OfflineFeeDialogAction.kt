/*
 * Renders the fee dialog's issue button. A click launches saveOfflineFee in the supplied scope and
 * passes on the appointment, advance, walk-in identifiers, store, onDone callback and the shared
 * dialog state holders. The button is disabled while busy is true or feeOk is false. The same busy
 * state is handed to the button's label content.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.launch

// Issue button of the offline fee dialog; starts issuing the fee only when an amount was entered.
class OfflineFeeDialogAction(private val feeOk: Boolean, private val a: Double?, private val scope: kotlinx.coroutines.CoroutineScope, private val appt: com.garreto.blood.shop.offline.OffAppt?, private val adv: Double, private val name: String, private val chamberKey: String, private val date: String, private val walkinLocalId: String, private val store: com.garreto.blood.shop.offline.OfflineStore, private val onDone: (OffRecord) -> kotlin.Unit, private val busy: androidx.compose.runtime.MutableState<kotlin.Boolean>, private val errorMsg: androidx.compose.runtime.MutableState<kotlin.String?>, private val visit: androidx.compose.runtime.MutableState<kotlin.String>, private val method: androidx.compose.runtime.MutableState<kotlin.String>, private val ref: androidx.compose.runtime.MutableState<kotlin.String>) {
    @Composable
    operator fun invoke() {
        // A null amount makes the click do nothing, so saveOfflineFee never receives a missing
        // value. Clicks reach this handler only when both busy and feeOk allow it.
        TextButton(onClick = { if (a != null) scope.launch { saveOfflineFee(appt, a, adv, name, chamberKey, date, walkinLocalId, store, onDone, busy, errorMsg, visit, method, ref) } }, modifier = Modifier.testTag("offline_fee_issue"), enabled = !busy.value && feeOk){
            OfflineFeeGiveReceiptButton(busy)
        }
    }
}
