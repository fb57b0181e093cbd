/*
 * Renders the write-off save button and, on click, submits a write-off of quantity q for the good
 * through LabStockNet.use inside a coroutine. State is shared through MutableState holders: busy
 * and err are written here, lot and reason are read at click time, and a successful result is
 * passed to onSaved.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Кнопка «Списать» в диалоге списания: отправляет списание и сообщает результат.
internal class WriteOffDialog3(
  private val q: Double?,
  private val scope: CoroutineScope,
  private val good: StockGood,
  private val onSaved: (StockGood) -> Unit,
  private val busy: MutableState<Boolean>,
  private val err: MutableState<String?>,
  private val lot: MutableState<String>,
  private val reason: MutableState<String>,
) {
  @Composable
  operator fun invoke() {
                    // The button is enabled only when q is non-null, not NaN and above zero, so
                    // 2.5 enables it, while null, NaN or 0.0 disable it.
                    SaveButton(
                      LabStockText.writeOffSave(),
                      busy.value,
                      q != null && !q.isNaN() && q > 0.0,
                      "stock_off_save",
                    ) {
                      scope.launch {
                        // Setting busy and clearing the earlier error before the call means a
                        // retry starts without a stale message.
                        busy.value = true
                        err.value = null
                        // Отмена корутины пробрасывается, таймаут считается ошибкой сохранения.
                        val ok = try {
                          // q ?: 0.0 only satisfies the type, because the button is enabled only
                          // for non-null q; an empty lot is sent as null, while reason is sent as
                          // is.
                          Result.success(LabStockNet.use(good.id, q ?: 0.0, "writeoff", lot.value.ifEmpty { null }, reason.value))
                        } catch (e: Throwable) {
                          if (e is CancellationException && e !is TimeoutCancellationException) throw e
                          Result.failure(e)
                        }
                        // On success the returned good goes to onSaved; on any failure, a timeout
                        // included, err gets a short text built with the good's unit.
                        ok.onSuccess { onSaved(it) }
                        ok.exceptionOrNull()?.let { err.value = it.shortText(good.unit) }
                        // Reached after either outcome, so busy is cleared once the result has
                        // been reported.
                        busy.value = false
                      }
                    }
  }
}
