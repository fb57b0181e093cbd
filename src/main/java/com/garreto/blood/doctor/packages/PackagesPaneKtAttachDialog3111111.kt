/*
 * Runs one attach request for a row: it marks the row busy, calls PkgApi.attach, then on success
 * shows a toast, calls PkgNav.bump() and onDone, and on failure stores the error's user text for
 * the dialog to show.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal class PackagesPaneKtAttachDialog3111111(
    val row: AttachRow,
    val busyState: MutableState<String?>,
    val errorMsgState: MutableState<String?>,
    val doctorUid: String?,
    val sale: PkgSale,
    val context: Context,
    val onDone: () -> Unit,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Written before the API call so the dialog disables all attach buttons and shows this row
        // as loading; it is cleared at the end after both success and failure.
        busyState.value = row.appointmentId ?: row.walkinId
        errorMsgState.value = null
        val result: Result<Unit> = try {
            PkgApi.attach(doctorUid, sale.id, row.appointmentId, row.walkinId)
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation of the coroutine propagates; a timeout is reported as an error
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            Result.failure(e)
        }
        if (result.isSuccess) {
            Toast.makeText(context, PkgText.attached(), Toast.LENGTH_SHORT).show()
            PkgNav.bump()
            onDone()
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            errorMsgState.value = error.userText()
        }
        busyState.value = null
    }
}
