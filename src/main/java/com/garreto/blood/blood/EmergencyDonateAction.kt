package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** "I donated!" — confirms a donation for the appeal; on success the donor's last donation date is set to today. */
internal class EmergencyDonateAction(
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val appeal: EmergencyAppeal,
    private val onDonated: (String) -> Unit,
    private val onChanged: () -> Unit,
) {
    suspend fun run() {
        // The old error is cleared first so it does not stay on screen during a retry.
        busy.value = true; errorMsg.value = null
        // Like runCatching, but real cancellation (not a timeout) is passed on.
        val result = try {
            Emergencies.donated(appeal.id, true)
            Result.success(Unit)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so a timeout is kept as a
            // failure and shows an error. Any other cancellation is rethrown so the coroutine
            // still stops.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                onDonated(tr("Thank you! Your last donation date is set to today.",
                    "ধন্যবাদ! আপনার শেষ রক্তদানের তারিখ আজ বসানো হয়েছে।"))
                // onChanged runs only after a successful call.
                onChanged()
            }
            .onFailure { errorMsg.value = it.userText() }
        busy.value = false
    }
}
