/*
 * Sends the ticked fee rows, together with the night and travel amounts, as one fees request. It
 * then reports the outcome: a toast on success, or a user-facing message in saveErr on failure.
 * The busy flag is cleared afterwards.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** The save POST; toasts + clears busy. */
private suspend fun saveHomeFees(
    ticked: List<Triple<HomeFeeRow, *, String>>,
    night: MutableState<String>,
    travel: MutableState<String>,
    ctx: Context,
    saveErr: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // Each ticked row's third value must parse through homeAmount; a null there throws inside
        // runCatching and surfaces as the save error.
        HomeBookApi.feesSet(
            HomeBookApi.feesBody(
                ticked.map { it.first.service to homeAmount(it.third)!! },
                homeAmount(night.value),
                homeAmount(travel.value),
            ),
        )
    }.onFailure { e ->
        // Cancellation propagates; a timeout is reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }.onSuccess {
        Toast.makeText(ctx, HomeSetText.saved(), Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        saveErr.value = e.userText()
    }
    busy.value = false
}
