package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.MyWork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The Remove button of the remove dialog; disabled and showing progress while busy. */
@Composable
internal fun BankRemovePart3(scope: kotlinx.coroutines.CoroutineScope, bank: BloodBank, onGone: () -> Unit, busy: MutableState<Boolean>, ask: MutableState<Boolean>, err: MutableState<String?>) {
  // Keyed only on scope, bank and onGone, so busy, ask and err are the instances from the first
  // composition with those keys.
  TextButton(
    onClick = remember(scope, bank, onGone) { { removeBank(scope, busy, bank, onGone, ask, err) } },
    enabled = !busy.value,
    modifier = Modifier.heightIn(min = 48.dp).testTag("bank_remove_go"),
  ) { ButtonContent(busy = busy.value, label = tr("Remove", "মুছে ফেলুন"), icon = R.drawable.ic_delete) }
}

/** Deletes [bank]; on success closes the dialog, refreshes the work state and calls [onGone], else shows the error. */
internal fun removeBank(scope: CoroutineScope, busy: MutableState<Boolean>, bank: BloodBank, onGone: () -> Unit, ask: MutableState<Boolean>, err: MutableState<String?>) {
  scope.launch {
    busy.value = true
    // Cancellation goes on up, except for timeouts, which count as failures.
    val r = try {
      BloodBanks.delete(bank.id)
      Result.success(Unit)
    } catch (e: Throwable) {
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      Result.failure(e)
    }
    // The dialog closes on both outcomes; only success refreshes work state and calls onGone.
    if (r.isSuccess) {
      ask.value = false
      // Best effort: a failed refresh does not undo the removal.
      try {
        MyWork.refresh(MyWork.lastBadge, MyWork.badgeKnown.value)
      } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
      }
      onGone()
    }
    // The error text is shown after the dialog closes, so it appears outside the dialog.
    r.onFailure { ask.value = false; err.value = it.userText() }
    // Reached after success or failure, re-enabling both dialog buttons.
    busy.value = false
  }
}
