/*
 * Records the user's commitment to a request and, only on success, gives the caller a profile copy
 * with the request id appended.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal suspend fun addProfileCommitment(uid: String?, profile: Profile, request: BloodRequest, onProfileChanged: (Profile) -> Unit) {
    // Exits early for a null uid or an id already in commitments, so no duplicate write is made.
    if (uid == null || request.id in profile.commitments) return
    // Cancellation is rethrown, but failures, including a timeout, are swallowed silently and
    // leave the profile unchanged.
    runCatching { ProfileRepository.addCommitment(uid, request.id) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { onProfileChanged(profile.copy(commitments = profile.commitments + request.id)) }
}
