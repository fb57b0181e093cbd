package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.net.ServerApi

// Shows a failure message, the number reached, or nothing when no one was reached.
internal suspend fun notifyDonors(
    request: BloodRequest,
    infoMsg: MutableState<String?>
) {
    // A failure takes priority over the count. A sent count of zero or less clears any earlier
    // message.
    val result = ServerApi.notifyRequest(request.id); infoMsg.value = if (result.failed) ReachText.sendFailed() else if (result.sent > 0) ReachText.sentShort(result.sent) else null
}
