package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

// Starts the safety check-in; a returned link is kept and reported as started,
// otherwise the screen goes back. Failures are shown as error text.
private class SafetyGoStartCoroutine(
    private val booking: HomeBooking,
    private val backBy: Long,
    private val other: MutableState<Boolean>,
    private val district: MutableState<String>,
    private val upazilaId: MutableState<Int?>,
    private val onStarted: () -> Unit,
    private val onBack: () -> Unit,
    private val link: MutableState<String?>,
    private val err: MutableState<String?>,
    private val busy: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = try {
            // With other set, no booking id is sent, so the check-in is not tied to this booking.
            val body = SafetyApi.startBody(
                if (other.value) null else booking.id,
                district.value,
                upazilaId.value,
                backBy
            )
            Result.success(SafetyApi.start(body))
        } catch (e: Throwable) {
            // a timeout counts as a failure; any other cancellation propagates
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { started ->
            val backUrl = started.second
            if (backUrl != null) {
                link.value = backUrl
                onStarted()
            } else {
                onBack()
            }
        }.onFailure { err.value = it.userText() }
        // This runs after success or failure alike; a rethrown cancellation skips it and leaves
        // busy set.
        busy.value = false
    }
}
