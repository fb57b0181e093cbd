/*
 * Runs one cash-count save inside a coroutine. It calls the supplied save with the counted value,
 * the parsed opening, the note and the key. On success it stores the result, shows a toast and
 * bumps a shared counter; on failure it records a readable error. Then it clears busy.
 */
package com.garreto.blood.invoice

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal class CashCountSaveCoroutine(private val save: suspend (Double?, Double?, String, String) -> CashCount, private val cv: Double?, private val opKey: String, private val opening: MutableState<String>, private val note: MutableState<String>, private val context: Context, private val saved: MutableState<CashCount?>, private val err: MutableState<String?>, private val busy: MutableState<Boolean>) {
    suspend fun run() {
        val result = try {
            // The opening text is read and parsed only now, so edits made before run is called
            // still reach the save.
            Result.success(save(cv, CashMath.read(opening.value), note.value, opKey))
        } catch (e: Throwable) {
            // Timeouts are reported as errors; any other cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        if (result.isSuccess) {
            saved.value = result.getOrThrow()
            Toast.makeText(context, CashText.saved(), Toast.LENGTH_SHORT).show()
            // Readers of CashCountNav.changed can see this increment as a sign that a new save
            // happened.
            CashCountNav.changed.intValue++
        }
        result.exceptionOrNull()?.let { err.value = it.userText() }
        // Busy is cleared after a success and after a reported failure.
        busy.value = false
    }
}
