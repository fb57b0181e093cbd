/*
 * Renders a button that calls RxNet.homeCancel with the order's id. A click launches the call in
 * the given scope, with the caller-owned busy flag raised during it. Success then invokes onDone,
 * and failure puts the error's user text into errorMsg.
 */
package com.garreto.blood.lab

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNet

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class HomeCancelDialogContent(
  private val scope:    CoroutineScope,
  private val order:    LabOrder,
  private val onDone:   () -> Unit,
  private val busy:     MutableState<Boolean>,
  private val errorMsg: MutableState<String?>,
) {

  @Composable operator fun invoke() {
    // The click handler is rebuilt only when scope, order or onDone change, so recompositions
    // reuse the same lambda.
    val onClick: () -> Unit = remember(scope, order, onDone) {
      {
        scope.launch {
          // Clears any error left by an earlier attempt before retrying.
          busy.value = true; errorMsg.value = null
          val result = try {
            Result.success(RxNet.homeCancel(order.id))
          } catch (e: Throwable) {
            // Real cancellation propagates; timeouts and other errors are shown to the user.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
          }
          val err = result.exceptionOrNull()
          // Success and error are exclusive, so onDone never runs after a failed request.
          if (err == null) onDone() else errorMsg.value = err.userText()
          busy.value = false
        }
        Unit
      }
    }
    // Disabling the button while busy keeps a second cancel request from starting before the first
    // finishes.
    TextButton(onClick = onClick, enabled = !busy.value,
      content = { ButtonContent(busy.value, tr("I'll go to the lab", "ল্যাবে গিয়ে দেব")) })
  }
}
