/*
 * Handles each ended call once: it clears RatePrompts.endedCall, checks RateGate and RateMemory,
 * asks RateApi whether the blood bank is still rateable, and shows one prompt.
 */
package com.garreto.blood.listings

import android.content.Context

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.FlowCollector

/** Turns an ended call into a rating prompt for its blood bank, once per call. */
public class EndedCallCollector(
  private val context: Context,
  private val scope: CoroutineScope,
) : FlowCollector<RatePrompts.EndedCall?> {

  override suspend fun emit(value: RatePrompts.EndedCall?) {
    val kind = "bloodbank"
    val call = value ?: return
    // The call is cleared before any check, so it is not handled again even when no prompt
    // follows.
    RatePrompts.endedCall.value = null
    if (!RateGate.on(kind) || RateMemory.asked(context, kind, call.callId)) {
      return
    }
    val check: RateCheck? = try {
      RateApi.check(kind, call.bankId)
    } catch (e: Throwable) {
      // Real cancellation propagates; any other failure just means no prompt.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      null
    }
    if (check != null && check.canRate && check.rating == null) {
      // Short-circuiting means firstTime is not consulted while another prompt is still pending.
      if (RatePrompts.pending.value == null && RateMemory.firstTime(context, kind, call.callId)) {
        RatePrompts.show(
          RatePrompts.Prompt(
            kind,
            call.bankId,
            call.name,
            RateBases.call(call.seconds),
            check
          )
        )
      }
    }
  }
}
