/*
 * Click handler that, once the login gate passes, looks up the pro's contact number in the given
 * coroutine scope and passes it to callPhone. On success the pro's uid is added to the shared
 * called set before the call starts. On failure a long toast shows the error's user text.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class HomeCareCallAction(
    private val scope: CoroutineScope,
    private val pro: HomePro,
    private val context: Context,
    private val called: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        LoginGate.require(HomeCareText.loginToCall()) {
            scope.launch {
                val result = try {
                    // Any exception from the lookup, other than cancellation, becomes a failed
                    // Result, so it reaches the toast below.
                    Result.success(HomeCare.contact(pro.uid))
                } catch (e: Throwable) {
                    // Cancellation passes through; a timeout is reported like any other failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure<String>(e)
                }
                result
                    .onSuccess { number ->
                        called.value = called.value + pro.uid
                        callPhone(context, number)
                    }
                    .onFailure { Toast.makeText(context, it.userText(), Toast.LENGTH_LONG).show() }
            }
        }
    }
}
