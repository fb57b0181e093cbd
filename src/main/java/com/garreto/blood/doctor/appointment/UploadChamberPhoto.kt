/*
 * Uploads a picked image as the chamber photo: the URI is turned into base64, saved for the given
 * uid, and the outcome is copied into the shared ChamberForm. photoBusy is raised for the duration
 * of the work.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import android.net.Uri

import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.tr

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun uploadChamberPhoto(form: ChamberForm, context: Context, uri: Uri, uid: String) {
    form.photoBusy = true
    // Cancellation is rethrown; any other error, a timeout included, counts as a failed upload.
    val result = try {
        val data = Photo.toAvatarBase64(context, uri)
        ProfileRepository.savePhoto(uid, data)
        Result.success(data)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) {
            throw e
        }
        Result.failure(e)
    }
    // The same base64 string that was saved becomes the form photo, and any earlier problem is
    // cleared.
    result.onSuccess {
        form.photo = it
        form.hasPhoto = true
        form.problem = null
    }
    // The previous photo and hasPhoto stay untouched; only a two-language message is set.
    result.onFailure {
        form.problem = FormProblem(tr("Couldn't upload the photo", "\u099b\u09ac\u09bf \u0986\u09aa\u09b2\u09cb\u09a1 \u09b9\u09af\u09bc\u09a8\u09bf"))
    }
    form.photoBusy = false
}
