/*
 * Keeps the exercise photo library as Compose state and in step with ExApi. load fills the list
 * and its cap, addPhoto uploads a picked image and puts it first, and delete drops one by id.
 * Failures become user text in error, while cancellations other than timeouts are rethrown.
 */
package com.garreto.blood.rx

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

class ExPhotoLib {
    /**
     * Null means not yet loaded, unlike an empty list; neverEqualPolicy makes every assignment
     * count as a change.
     */
    var items by mutableStateOf<List<ExPhoto>?>(null, neverEqualPolicy())
    var max by mutableIntStateOf(200)
    var adding by mutableStateOf(false, neverEqualPolicy())
    var error by mutableStateOf<String?>(null, neverEqualPolicy())
    suspend fun load() {
        val result = try { Result.success(ExApi.photos()) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e  // never eat a cancellation
            Result.failure(e) }
        result.onSuccess { max = it.first; items = it.second; error = null }
        result.onFailure { error = it.userText() }
    }

    /** Sends the picked image to the library and links it: [onPick] gets its id and thumb. */
    suspend fun addPhoto(ctx: Context, uri: Uri, onPick: (String?, String?) -> Unit) {
        adding = true
        error = null
        val result = try {
            // The stream is read off the main thread, and a null stream turns into the unreadable
            // error below.
            val bytes = withContext(Dispatchers.IO) { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                ?: throw IllegalStateException(PhotoOrderText.unreadable())
            Result.success(ExApi.add(Base64.encodeToString(bytes, Base64.NO_WRAP)))
        } catch (e: Throwable) {
            // adding is cleared before rethrowing, or it would stay true after a cancelled upload.
            if (e is CancellationException && e !is TimeoutCancellationException) { adding = false; throw e }
            Result.failure(e)
        }
        result.onSuccess { p -> items = listOf(p) + items.orEmpty(); onPick(p.id, p.thumb) }
            .onFailure { error = it.userText() }
        adding = false
    }

    /** Deletes a photo from the library. */
    suspend fun delete(id: String) {
        // If this call throws, the local list stays as it was.
        ExApi.delete(id)
        items = items?.filter { it.id != id }
    }
}
