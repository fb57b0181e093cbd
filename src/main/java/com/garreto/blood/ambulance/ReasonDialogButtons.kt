package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Confirm button of the reason dialog: submits the picked reason through [onPick],
 * showing a busy state while it runs and storing a readable error in [errorMsg] on failure.
 */
@Composable
private fun ReasonDialogButtons(
  scope: CoroutineScope,
  onPick: suspend (String) -> Unit,
  busy: MutableState<Boolean>,
  picked: MutableState<String?>,
  errorMsg: MutableState<String?>,
) {
  // Reading picked here ties enabled to it, so the button recomposes as the pick changes.
  val p = picked.value
  TextButton(
    onClick = {
      scope.launch {
        // Setting busy first disables the button while onPick runs.
        busy.value = true
        val result = try {
          // Re-read at click time; if it is null by then, the exception is caught and shown as an
          // error.
          onPick(picked.value!!)
          Result.success(Unit)
        } catch (e: Throwable) {
          // Real cancellation propagates; timeouts are reported like any other failure.
          if (e is CancellationException && e !is TimeoutCancellationException) throw e
          Result.failure(e)
        }
        result.exceptionOrNull()?.let { errorMsg.value = it.userText() }
        busy.value = false
      }
    },
    enabled = !busy.value && p != null,
  ) {
    ButtonContent(busy.value, tr("Cancel request", "বাতিল করুন"))
  }
}
