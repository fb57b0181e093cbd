/*
 * Draws the withdraw button of a bank request detail: a click gives
 * bankRequestDetailWithdrawSuspend to bankRequestDetailAct along with scope, the shared busy, err,
 * info and asking states, and the onChanged and onGone callbacks.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BankRequestDetailWithdrawButton(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    info: MutableState<String?>,
    scope: CoroutineScope,
    onChanged: (BankRequest) -> Unit,
    onGone: (String?) -> Unit,
    asking: MutableState<Boolean>,
    bankId: String,
    r: BloodRequest,
    x: BankRequest,
) {
    // The null passed by position is the eighth argument of bankRequestDetailAct, while busy the
    // button is disabled and shows busy content, and the test tag identifies it in UI tests.
    TextButton(
        onClick = {
            bankRequestDetailAct(
                scope = scope,
                busy = busy,
                err = err,
                info = info,
                onChanged = onChanged,
                onGone = onGone,
                asking = asking,
                null,
            ) { bankRequestDetailWithdrawSuspend(bankId, r, x) }
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("bank_offer_withdraw_go"),
        enabled = !busy.value,
    ) { BankRequestDetailButtonContent(busy.value) }
}
