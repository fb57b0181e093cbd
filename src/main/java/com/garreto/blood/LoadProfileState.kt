/*
 * Loads the profile for uid and stores it only when it is complete, so a missing, incomplete or
 * failed load leaves the state as it was.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun loadProfileState(uid: String, profileState: MutableState<Profile?>) {
    val p = try {
        ProfileRepository.load(uid)
    } catch (ce: CancellationException) {
        // A timeout counts as a failed load, but any other cancellation still propagates.
        if (ce !is TimeoutCancellationException) throw ce
        null
    } catch (_: Throwable) {
        null
    }
    if (p != null && p.isComplete()) setProfile(profileState, p)
}
