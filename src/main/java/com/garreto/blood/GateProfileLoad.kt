/*
 * Runs the gate's profile load for the signed-in user. A failed load signs out locally and shows
 * an error. A successful load is published into the shared Compose state, after first copying a
 * location picked as a guest onto an account that has none. It then moves the back stack to the
 * main screen when a location exists, bumps the home refresh counter and hands control to
 * nextGateStep.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.GuestArea
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.tr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun gateProfileLoad(
    gateError: MutableState<String?>,
    context: Context,
    stack: SnapshotStateList<Screen>,
    profile: MutableState<Profile?>,
    homeRefresh: MutableIntState,
    gateStep: MutableState<String?>,
    becameDonor: MutableState<Boolean>,
    gateAreaSkipped: MutableState<Boolean>,
) {
    gateError.value = null
    // With no signed-in uid the function returns at once, having only cleared gateError.
    val uid = AuthRepository.currentUid ?: return
    LoginGate.uid.value = uid
    // Real cancellation propagates; timeouts and other errors count as a failed load
    val loaded = try {
        Result.success(ProfileRepository.load(uid))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    if (loaded.isFailure) {
        // On failure the local session and the gate uid are cleared, and the function returns
        // before profile, stack or homeRefresh change.
        AuthRepository.signOutLocal()
        LoginGate.uid.value = null
        gateError.value = tr(
            "Couldn't load your profile. Check your internet and log in again.",
            "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u0986\u09a8\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09a6\u09c7\u0996\u09c7 \u0986\u09ac\u09be\u09b0 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8\u0964")
        return
    }
    // A successful load that yields null is treated as a fresh, empty Profile.
    var ref = loaded.getOrNull() ?: Profile()
    val guest = GuestArea.load(context)
    val gLat = guest.lat; val gLng = guest.lng
    if (!ref.hasLocation && gLat != null && gLng != null) {
        // Carry the area picked as a guest over to the account; a failed save is ignored
        val saved = try {
            ProfileRepository.saveLocation(uid, gLat, gLng,
                guest.placeName ?: "", guest.locationSource ?: "district")
            true
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
        // ref gets the guest values only when the save succeeded, so the published profile matches
        // what was stored.
        if (saved) {
            ref = ref.copy(lat = gLat, lng = gLng, placeName = guest.placeName,
                locationSource = guest.locationSource)
        }
    }
    setProfile(profile, ref)
    // The back stack is replaced with Main only when the first screen is not already Main and the
    // profile has a location; otherwise it is left as is.
    if (stack.first() !is Screen.Main && ref.hasLocation) stack.resetTo(Screen.Main())
    homeRefresh.intValue++
    nextGateStep(context, gateStep, becameDonor, gateAreaSkipped, profile, gateError)
}
