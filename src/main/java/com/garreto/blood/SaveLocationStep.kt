/*
 * Saves a chosen location for the user, setting busy for the whole call and clearing any earlier
 * error first. On success the same values are merged into the profile state, starting from an
 * empty Profile if there is none, and nextGateStep runs while busy is still set. On failure
 * errorMsg is set to the tr text joined with the exception's userText.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun saveLocationStep(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    uid: String,
    lat: Double,
    lng: Double,
    place: String,
    source: String,
    profile: MutableState<Profile?>,
    context: Context,
    gateStep: MutableState<String?>,
    becameDonor: MutableState<Boolean>,
    gateAreaSkipped: MutableState<Boolean>,
    gateError: MutableState<String?>,
) {
    busy.value = true; errorMsg.value = null
    // Real cancellation propagates; timeouts and other errors are shown to the user
    val result = try {
        ProfileRepository.saveLocation(uid, lat, lng, place, source)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            profile.value = (profile.value ?: Profile()).copy(
                lat = lat, lng = lng, placeName = place,
                locationSource = source)
            nextGateStep(context, gateStep, becameDonor, gateAreaSkipped, profile, gateError)
        }
        .onFailure { errorMsg.value = tr("Couldn't save", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf") + ": " + it.userText() }
    // busy is reset after either outcome, but not when a real cancellation is rethrown, because
    // that exits before this line.
    busy.value = false
}
