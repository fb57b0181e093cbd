/*
 * Runs one withdrawal as a coroutine block: it marks the dialog busy, clears the old error and
 * calls withdraw with the current reason flag. It then calls onDone on success or stores the user
 * text of the failure, and finally clears busy.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class WithdrawDialogJob(
  private val busy: MutableState<Boolean>,
  private val errorMsg: MutableState<String?>,
  private val withdraw: suspend (Boolean) -> Unit,
  private val notAvailable: MutableState<Boolean>,
  private val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    busy.value = true
    errorMsg.value = null
    val result = try {
      // notAvailable is read only when the job starts, so the chip selection as of launch is the
      // one passed to withdraw.
      withdraw(notAvailable.value)
      Result.success(Unit)
    } catch (e: Throwable) {
      // Cancellation propagates; a timeout is shown like any other failure
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      Result.failure(e)
    }
    if (result.isSuccess) onDone()
    val error = result.exceptionOrNull()
    if (error != null) errorMsg.value = error.userText()
    busy.value = false
  }
}
