/*
 * Saves the supplier being edited by copying the four current field values into start and sending
 * the result to LabStockNet.supplierSave. The form's MutableState holders are shared with the
 * caller: busy is set before the request and cleared after it, and err is cleared first and then
 * filled on failure.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal suspend fun saveSupplierForm(onSaved: (LabSupplier) -> Unit, busyDelegate: MutableState<Boolean>, errDelegate: MutableState<String?>, start: LabSupplier, nameDelegate: MutableState<String>, phoneDelegate: MutableState<String>, addressDelegate: MutableState<String>, noteDelegate: MutableState<String>) {
  var busy by busyDelegate
  var err by errDelegate
  val name by nameDelegate
  val phone by phoneDelegate
  val address by addressDelegate
  val note by noteDelegate
                        // The error is cleared before the request so that a message from an
                        // earlier attempt is not left in place while this save runs.
                        busy = true
                        err = null
                        val result = try {
                          // copy keeps every other field of start and replaces only the four
                          // edited text values.
                          Result.success(
                            LabStockNet.supplierSave(
                              start.copy(
                                name = name,
                                phone = phone,
                                address = address,
                                note = note
                              )
                            )
                          )
                        } catch (throwable: Throwable) {
                          // Cancellation propagates; timeouts are reported as errors.
                          if (throwable is CancellationException && throwable !is TimeoutCancellationException) throw throwable
                          // Any other failure is kept as a Result, so it does not escape, and the
                          // lines below still set err and clear busy.
                          Result.failure(throwable)
                        }
                        // onSaved gets the supplier returned by supplierSave, not the local copy
                        // that was sent.
                        result.onSuccess(onSaved)
                        result.exceptionOrNull()?.let { throwable -> err = throwable.userText() }
                          // This runs after both success and failure, because only cancellation
                          // leaves the function early.
                          busy = false
}
