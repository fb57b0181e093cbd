package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** The `onClick` body of the Give-receipt button, extracted to another class. */
internal class ChamberFeeSaveAction(
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val appointmentId: String,
    private val walkinId: String,
    private val total: Double,
    private val doctorUid: String,
    private val advance: Double,
    private val visitState: MutableState<String>,
    private val methodState: MutableState<String>,
    private val refState: MutableState<String>,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val amountState: MutableState<String>,
) {

  suspend operator fun invoke() {
    // Issues the consultation receipt and opens it.
    busyState.value = true
    // Clears any message left from an earlier attempt.
    errorState.value = null
    val result = try {
        // The receipt is issued for total, not the typed amount, with the advance sent beside
        // it.
        Result.success(
            InvoiceApi.chamberFee(
                appointmentId = appointmentId,
                walkinId = walkinId,
                visitType = visitState.value,
                amount = total,
                method = methodState.value,
                ref = refState.value,
                doctorUid = doctorUid,
                advance = advance,
            )
        )
    } catch (e: Throwable) {
        // Real cancellation propagates; timeouts are reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // Failures become a Result so the busy flag is still reset below.
        Result.failure(e)
    }
    // The amount is remembered only after a successful save, under "fee_" plus the visit.
    result.onSuccess {
          // Remember this visit type's amount on this device.
          FeeMemory.put(context, "fee_${visitState.value}", amountState.value)
          // The dialog closes before the issued invoice is opened.
          onDismiss()
          InvoiceNav.issued(it)
        }
        .onFailure { errorState.value = it.userText() }
    busyState.value = false
  }
}
