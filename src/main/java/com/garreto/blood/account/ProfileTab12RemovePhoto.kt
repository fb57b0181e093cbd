/*
 * Removes the profile photo by asking the repository to save no photo for the user. Success or
 * failure then drives either the local profile update or an error message.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.tr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * On success onProfileChanged gets a copy of profile with photo cleared and errorMsg is left as
 * it was. On failure the profile is not touched and errorMsg gets the message built by tr.
 */
internal suspend fun removeProfilePhoto(uid: String, profile: Profile, onProfileChanged: (Profile) -> Unit, errorMsg: MutableState<String?>) {
    try {
        // The call counts as a success only if it returns without throwing; any exception turns
        // into a failed Result.
        ProfileRepository.savePhoto(uid, null)
        Result.success(Unit)
    } catch (error: Throwable) {
        // Cancellation propagates; a timeout counts as a failed removal.
        if (error is CancellationException && error !is TimeoutCancellationException) throw error
        Result.failure(error)
    }.onSuccess { onProfileChanged(profile.copy(photo = null)) }
        .onFailure { errorMsg.value = tr("Couldn't remove the photo", "\u099b\u09ac\u09bf \u09ae\u09cb\u099b\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf") }
}
