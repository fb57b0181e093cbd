/*
 * Builds the Send button for the confirmation step of the request dialog. The button checks the
 * form, shows the first failing message, and starts the submission on the given coroutine scope
 * only when all checks pass. Every form field arrives as a shared MutableState, so the checks and
 * submitAmbulanceRequest read and write the same state that the rest of the dialog displays. busy
 * both disables the button and changes its content while a request is running.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The confirmation step's actions issue the request. Validation order is
// pickup, destination, fare limit, then phone; a bad fare limit also
// reopens the "More" card.
@Composable
private fun ConfirmActions(
    loc: MutableState<AmbLocation>,
    dest: MutableState<Dest?>,
    budgetBad: Boolean,
    phoneOk: Boolean,
    moreOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    target: Ambulance,
    kind: MutableState<String>,
    note: MutableState<String>,
    phone: MutableState<String>,
    district: String,
    oxygen: MutableState<Boolean>,
    budget: MutableState<String>,
    autoConfirm: MutableState<Boolean>,
    context: Context,
    onSent: (String) -> Unit,
    busy: MutableState<Boolean>,
    tried: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    noneWithinFare: Boolean,
    maxFare: Int?,
    includeUnknown: MutableState<Boolean>,
) {
    // The elvis chain keeps the first non-null message. For example, with a valid pickup, no
    // destination and a bad fare limit, the user sees "Choose where to go", yet moreOpen still
    // opens because that line tests budgetBad on its own. tried is set before any check, so fields
    // can show their errors after the first tap. The button is also disabled whenever
    // noneWithinFare is true.
    Button(
        onClick = {
            tried.value = true
            errorMsg.value =
                loc.value.error()
                    ?: (if (dest.value == null) tr("Choose where to go", "\"কোথায় যাবেন\" বেছে নিন") else null)
                    ?: (if (budgetBad) tr("Write the fare limit in whole taka (৳100 or more)", "সর্বোচ্চ ভাড়া পুরো টাকায় লিখুন (৳১০০ বা বেশি)") else null)
                    ?: (if (!phoneOk) tr("Enter a valid mobile number", "সঠিক মোবাইল নম্বর দিন") else null)
            if (budgetBad) moreOpen.value = true
            if (errorMsg.value == null) dest.value?.let { d ->
                scope.launch {
                    // This runs only when every check passed. d is the destination read at tap
                    // time, so it is non-null for submitAmbulanceRequest.
                    submitAmbulanceRequest(
                        busy, loc, target, d, maxFare,
                        kind, note, phone, district, includeUnknown, oxygen, budget,
                        autoConfirm, context, { onSent(it.id) }, errorMsg,
                    )
                }
            }
        },
        enabled = !busy.value && !noneWithinFare,
        modifier = Modifier.heightIn(min = 48.dp).testTag("amb_send"),
    ) { ButtonContent(busy.value, tr("Send", "পাঠান"), R.drawable.ic_send) }
}
