/*
 * Encodes a picked image as an avatar Base64 string, saves it as the photo for uid, and reports
 * progress through the caller's busy and err states.
 */
package com.garreto.blood.account

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun uploadProfilePhoto(
    profile: Profile,
    uid: String,
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    onUpdated: (Profile) -> Unit,
) {
    busy.value = true
    err.value = null
    // On success the saved string itself is kept, so the updated profile holds exactly what was
    // stored.
    val result = try {
        val b64 = Photo.toAvatarBase64(context, uri)
        ProfileRepository.savePhoto(uid, b64)
        Result.success(b64)
    } catch (e: Throwable) {
        // Cancellation propagates; only a timeout counts as a failed upload.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // onUpdated receives a copy of profile with only the photo replaced; nothing is fetched again.
    result.onSuccess { b64 -> onUpdated(profile.copy(photo = b64)) }
        .onFailure { err.value = tr("Couldn't upload the photo", "ছবি আপলোড হয়নি") }
    busy.value = false
}
