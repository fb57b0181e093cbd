package com.garreto.blood.shop.counter

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlin.Triple

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Claims this installation as the shop desk for the picked shop under the entered name.
 * [busy] is raised while the request runs; on failure [errorMsg] carries the reason.
 */
internal suspend fun deskSetupSubmit(
  context: Context,
  shop: Triple<String, String, String>,
  name: MutableState<String>,
  busy: MutableState<Boolean>,
  errorMsg: MutableState<String?>,
) {
  // Busy is raised and the old error cleared first, so a retry never shows the previous failure.
  busy.value = true
  errorMsg.value = null
  // Every other Throwable, errors included, becomes a failure result instead of escaping.
  val ok: Result<Unit> = try {
    Desk.makeShopDevice(
      context,
      shop.first,
      shop.second,
      shop.third,
      name.value
    )
    Result.success(Unit)
  } catch (e: Throwable) {
    // Cancellation is passed on; a timeout counts as an ordinary failure.
    if (e is CancellationException && e !is TimeoutCancellationException) {
      throw e
    }
    Result.failure(e)
  }
  val err = ok.exceptionOrNull()
  if (err != null) {
    // On success errorMsg stays null, as cleared above.
    errorMsg.value = err.userText()
  }
  busy.value = false
  return
}
