/*
 * Runs one package sale from the give screen. It sets busy, clears the old error and calls
 * PkgApi.sell. On success it shows a toast, bumps package navigation, hands the invoice to
 * InvoiceNav and calls onDone. On failure it puts a user-facing message into errorMsg. Busy and
 * error are MutableState held by the caller, so the screen recomposes as they change.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONArray

/** The "give" action: busy/error state + the sell → toast → refresh → invoice → done sequence. */
internal class GiveSellAction(
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val doctorUid: String?,
    private val type: PkgType,
    private val target: GiveTarget,
    private val pays: JSONArray?,
    private val online: MutableState<Boolean>,
    private val useNow: MutableState<Boolean>,
    private val context: Context,
    private val onDone: (payRequestError: String?) -> Unit
) {
    suspend operator fun invoke() {
        busy.value = true
        errorMsg.value = null
        val result: Result<SellResult> = try {
            // The walk-in id is sent only when there is no appointment id, so an appointment wins
            // if both are set.
            Result.success(
                PkgApi.sell(doctorUid, type.id, target.appointmentId,
                    target.walkinId?.takeIf { target.appointmentId == null },
                    online.value, pays, useNow.value)
            )
        } catch (e: Throwable) {
            // Real cancellation propagates; a timeout is reported like any other failure
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                Toast.makeText(context,
                    if (it.created) PkgText.given() else PkgText.givenAgain(),
                    Toast.LENGTH_SHORT).show()
                PkgNav.bump()
                InvoiceNav.issued(it.invoice)
                // A blank payRequestError becomes null, so onDone gets a message only when there
                // is real text.
                onDone(it.payRequestError.takeIf { e -> e.isNotBlank() })
            }
            .onFailure { errorMsg.value = it.userText() }
        busy.value = false
    }
}
