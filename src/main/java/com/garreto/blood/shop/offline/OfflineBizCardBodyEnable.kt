package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Runs onEnable while busy is set, then reports success through infoMsg or a failure through
 * errorMsg.
 */
internal class OfflineBizCardBodyEnable(
  private val busy: MutableState<Boolean>,
  private val errorMsg: MutableState<String?>,
  private val onEnable: suspend () -> Unit,
  private val infoMsg: MutableState<String?>,
) {
  suspend fun run() {
    busy.value = true
    // Clearing the previous error first keeps an old message from showing beside the new result.
    errorMsg.value = null
    val result = try {
      onEnable()
      Result.success(Unit)
    } catch (e: Throwable) {
      // Plain cancellation propagates at once; a timeout is first captured as a failure
      if (e is CancellationException && e !is TimeoutCancellationException) {
        busy.value = false
        throw e
      }
      Result.failure(e)
    }
    result.onSuccess {
      infoMsg.value = tr(
        "Done. Offline work is ready on this phone.",
        "\u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u098f\u0987 \u09ab\u09cb\u09a8\u09c7 \u0985\u09ab\u09b2\u09be\u0987\u09a8 \u0995\u09be\u099c \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09c1\u09a4\u0964"
      )
    }
    val e = result.exceptionOrNull()
    if (e != null) {
      // Only a timeout can reach here as a cancellation; it is shown as error text like any other
      // failure.
      errorMsg.value = e.userText()
    }
    busy.value = false
  }
}
