/*
 * Renders the withdraw confirm button; each tap launches a new WithdrawDialogJob in the given
 * scope, sharing the busy, error and reason states with the dialog body and the label. The button
 * is disabled while busy is true, and the job sets busy when it starts.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WithdrawDialogButton(
  private val scope: CoroutineScope,
  private val withdraw: suspend (Boolean) -> Unit,
  private val onDone: () -> Unit,
  private val busy: MutableState<Boolean>,
  private val errorMsg: MutableState<String?>,
  private val notAvailable: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    TextButton(onClick = { scope.launch(block = WithdrawDialogJob(busy, errorMsg, withdraw, notAvailable, onDone)) }, modifier = Modifier.testTag("withdraw_confirm"), enabled = !busy.value, content = { WithdrawDialogButtonText(busy)(this) })
  }
}
