package com.garreto.blood.rx

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

class ExPhotoLib {
    /**
     * neverEqualPolicy makes every assignment notify readers, even an equal value. Null items
     * means nothing has loaded yet.
     */
    var items by mutableStateOf<List<ExPhoto>?>(null, neverEqualPolicy())
    var max by mutableIntStateOf(200)
    var adding by mutableStateOf(false, neverEqualPolicy())
    var error by mutableStateOf<String?>(null, neverEqualPolicy())
    suspend fun load() {
        val result = try { Result.success(ExApi.photos()) } catch (e: Throwable) {
            // A timeout is a CancellationException subclass but is kept as a failure. Other
            // cancellations propagate.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e  // never eat a cancellation
            Result.failure(e) }
        result.onSuccess { max = it.first; items = it.second; error = null }
        // On failure, items and max keep their previous values.
        result.onFailure { error = it.userText() }
    }
}
