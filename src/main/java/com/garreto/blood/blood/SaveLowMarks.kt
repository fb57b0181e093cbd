package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.MyWork

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun saveLowMarks(
    bank: BloodBank,
    d: Map<String, Int?>,
    onSaved: (ListingExtras) -> Unit,
    infoDelegate: MutableState<String?>,
    errDelegate: MutableState<String?>,
    busyDelegate: MutableState<Boolean>,
) {
    // Failures are captured as a Result so both outcomes reach the busy reset below.
    val outcome = run {
        try {
            Result.success<ListingExtras>(
                BankCounts.setMarks(
                    bank.id,
                    d,
                ),
            )
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops, but a timeout becomes an ordinary
            // failure shown to the user.
            if (e is CancellationException &&
                e !is TimeoutCancellationException
            ) {
                throw e
            }
            Result.failure(e)
        }
    }
    outcome.onSuccess { ex ->
        infoDelegate.value = CountText.saved()
        onSaved(
            ex,
        )
        // A failed badge refresh does not undo the save.
        try {
            MyWork.refresh(
                MyWork.lastBadge,
                MyWork.badgeKnown.value,
            )
        } catch (e: Throwable) {
            if (e is CancellationException &&
                e !is TimeoutCancellationException
            ) {
                throw e
            }
        }
    }
    outcome.onFailure { t ->
        errDelegate.value = t.userText()
    }
    // Runs after either outcome; a rethrown cancellation skips it.
    busyDelegate.value = false
}
