/*
 * Runs the donor side of withdrawing from a blood request in a fixed order: the server call, then
 * a best-effort repository removal, then the local profile update and an info message. If the
 * server call throws, none of the later steps run.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Cancels the current donor's commitment to the request and drops it from
 * their profile; a failed removal on the repository is ignored.
 */
internal suspend fun cancelCommitment(
    request: BloodRequest,
    thisColumn: ColumnScope,
    onProfileChanged: (Profile) -> Unit,
    profile: Profile,
    uid: String?,
    infoMsgDelegate: androidx.compose.runtime.MutableState<String?>
) {
    ServerApi.updateResponse(request.id, "cancel")
    runCatching {
        ProfileRepository.removeCommitments(uid!!, listOf(request.id))
    }.onFailure {
        // Coroutine cancellation is rethrown so a cancelled caller stops here. A timeout, though a
        // CancellationException subtype, is swallowed like any other failure, including a null uid
        // failing on !!.
        if (it is CancellationException && it !is TimeoutCancellationException) throw it
    }
    // This runs even when the repository removal failed.
    onProfileChanged(
        profile.copy(
            commitments = profile.commitments - request.id
        )
    )
    infoMsgDelegate.value =
        tr(
            "Cancelled. The requester can no longer see your number.",
            "বাতিল করা হয়েছে। রক্তপ্রার্থী এখন আর আপনার নম্বর দেখবেন না।"
        )
}
