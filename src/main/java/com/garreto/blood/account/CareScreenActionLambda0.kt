/*
 * Confirms a care link in the background while keeping a busy count, and turns a failure into an
 * error message.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun confirmCareRequest(link: CareLink, scope: CoroutineScope, infoMsg: MutableState<String?>, errorMsg: MutableState<String?>, careRequestActionBusy: MutableIntState) {
    errorMsg.value = ""
    infoMsg.value = ""
    scope.launch {
        try {
            // This is a counter, not a flag, so overlapping confirms stay busy until the last one
            // ends.
            careRequestActionBusy.intValue += 1
            confirmCareLink(link)
        }
        catch (t: Exception) {
            errorMsg.value = t.message
        }
        finally {
            careRequestActionBusy.intValue -= 1
        }
    }
}
