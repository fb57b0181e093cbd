/*
 * Renders the button that places an online pharmacy order for a prescription. On click it launches
 * a coroutine in the caller's scope and sends the trimmed address, phone and note through
 * RxNet.sendPharmacy. It reports progress and outcome only through the onBusy, onError and onSent
 * callbacks, so the caller holds the busy and error state.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun OnlineOrderDialogButton(
    scope: CoroutineScope,
    rx: Rx,
    option: PharmOption,
    onSent: () -> Unit,
    paused: String?,
    busy: Boolean,
    onBusy: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    address: String,
    phone: String,
    note: String,
) {
    TextButton(
        onClick = {
            scope.launch {
                onBusy(true)
                // Clears any message left from an earlier attempt before this send starts.
                onError(null)
                // Wrapping the call in a Result lets success and failure share one tail, so
                // onBusy(false) at the end runs after either outcome.
                val result = try {
                    Result.success(
                        RxNet.sendPharmacy(rx.id, option.id, "online", address.trim(), phone.trim(), note.trim())
                    )
                } catch (e: Throwable) {
                    // Real cancellation propagates; timeouts are reported as errors.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                result.onSuccess { onSent() }
                result.exceptionOrNull()?.let { onError(it.userText()) }
                onBusy(false)
            }
        },
        enabled = !busy && paused == null && address.isNotBlank() && phone.isNotBlank(),
    ) { ButtonContent(busy, tr("Place order", "অর্ডার দিন")) }
}
