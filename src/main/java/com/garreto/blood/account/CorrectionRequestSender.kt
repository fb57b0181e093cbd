package com.garreto.blood.account

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// The send flow: flag the button busy, clear the error, send the request, and
// hand a successful send to the caller, or the error text to the error line.
// Cancellation is passed on; a timeout counts as a failed send.
internal class CorrectionRequestSender(
    val busy:MutableState<Boolean>,
    val error:MutableState<String?>,
    val requested:Long?,
    val reason:MutableState<String>,
    val onDone:()->Unit
){suspend fun send(){
busy.value=true; error.value=null
val sent=try{
// Surrounding whitespace is trimmed from the reason before it is sent.
CorrectionRequests.create(requested,reason.value.trim())
Result.success(Unit)
}catch(e:Throwable){
// Other cancellations are rethrown so the coroutine stops. A timeout is a subclass, but it is kept
// as a failure so it shows an error.
if(e is CancellationException && e !is TimeoutCancellationException)throw e
Result.failure<Unit>(e)
}
if(sent.isSuccess)onDone() else sent.exceptionOrNull()?.let{ error.value=userText(it) }
busy.value=false
}}
