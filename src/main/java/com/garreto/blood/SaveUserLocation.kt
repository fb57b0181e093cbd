/*
 * Saves a picked location through ProfileRepository, then updates the in-memory profile and
 * navigates away on success, or stays on the picker with an error message on failure; busy is set
 * while the save runs.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.core.Geo
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Save the user's location, mirror it into the local profile, then leave
 *  the picker (back if possible, otherwise to the main screen). */
internal suspend fun saveUserLocation(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    uid: String,
    lat: Double,
    lng: Double,
    place: String,
    source: String,
    stack: SnapshotStateList<Screen>,
    profile: MutableState<Profile?>,
    homeRefresh: MutableIntState,
) {
    busy.value = true; errorMsg.value = null
    val err = runCatching {
        ProfileRepository.saveLocation(uid, lat, lng, place, source)
    }.exceptionOrNull()
    // Real cancellation propagates; timeouts are reported like other errors.
    if (err is CancellationException && err !is TimeoutCancellationException) throw err
    if (err == null) {
        // With no profile loaded yet, a default Profile receives the new location fields;
        // coordinates are kept rounded by Geo.round, while the raw values go to the repository.
        val cur = profile.value ?: Profile()
        profile.value = cur.copy(
            lat = Geo.round(lat),
            lng = Geo.round(lng),
            placeName = place,
            locationSource = source,
        )
        // With only one screen on the stack there is nothing to go back to, so the stack is reset
        // to Main.
        if (stack.size > 1) back(stack, homeRefresh) else stack.resetTo(Screen.Main())
    }
    err?.let { errorMsg.value = "${tr("Couldn't save", "সেভ হয়নি")}: ${it.userText()}" }
    busy.value = false
}
