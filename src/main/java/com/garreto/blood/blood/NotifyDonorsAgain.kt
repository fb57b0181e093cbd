/*
 * Sends the request's donor notification again with true as the second argument. infoMsg then
 * shows whatever againText returns for the result.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.net.ServerApi

internal suspend fun notifyDonorsAgain(
    request: BloodRequest,
    infoMsg: MutableState<String?>
) {
    val result = ServerApi.notifyRequest(request.id, true); infoMsg.value = againText(result)
}
