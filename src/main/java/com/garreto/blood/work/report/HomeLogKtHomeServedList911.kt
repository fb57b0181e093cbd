package com.garreto.blood.work.report

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/**
 * Loads the next page of HomeServedList by numeric offset and folds it into Compose state. Items
 * are appended to more, the next offset goes to next, and errors become text in moreErr. moreBusy
 * is reset last, and only a non-timeout cancellation is rethrown.
 */
internal suspend fun homeLogHomeServedList911(
  off: Int?,
  more: MutableState<List<JSONObject>>,
  next: MutableState<Int?>,
  moreErr: MutableState<String?>,
  moreBusy: MutableState<Boolean>,
) {
  // Cancellation is rethrown; timeouts and other errors become a failed result.
  val result: Result<JSONObject> = try {
    // off may be null and is passed through as is.
    Result.success(`HomeServedList$load`(off))
  } catch (e: Throwable) {
    if (e is CancellationException && e !is TimeoutCancellationException) {
      throw e
    }
    Result.failure(e)
  }
  if (result.isSuccess) {
    val page = result.getOrThrow()
    more.value = more.value + ReportViews.objs(page.optJSONArray("items"))
    // optInt yields 0 when the key is absent. The has and isNull test below is therefore what maps
    // a missing or JSON-null next to null, while an explicit 0 stays as offset 0.
    val nextOff: Int = page.optInt("next")
    next.value = if (!page.has("next") || page.isNull("next")) null else nextOff
  }
  val error = result.exceptionOrNull()
  if (error != null) {
    moreErr.value = userText(error)
  }
  moreBusy.value = false
}
