package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun expenseSave(
    c: String,
    amt: Double,
    opKey: String,
    kind: MutableState<String>,
    day: MutableState<String?>,
    note: MutableState<String>,
    onSaved: () -> Unit,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result = try {
        Result.success(
            AmbExpenseApi.add(
                c,
                kind.value,
                amt,
                day.value,
                note.value,
                opKey,
            )
        )
    } catch (e: Throwable) {
        // Скасування корутини (крім тайм-ауту) пробрасується одразу.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess { onSaved.invoke() }
            .onFailure {
                // Any cancellation left in the result, other than a timeout, is rethrown here, so
                // err gets timeouts and other failures.
                if (it is CancellationException && it !is TimeoutCancellationException) throw it
                err.value =
                    it.userText()
            }
    // A rethrow above skips this, leaving busy true.
    busy.value = false
}
