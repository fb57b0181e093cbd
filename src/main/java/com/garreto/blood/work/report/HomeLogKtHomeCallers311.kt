/*
 * Requests the next page from the biz_phone_log endpoint and merges it into Compose state. Items
 * are appended to more, the next cursor goes to next, and a failure becomes user text in err. Busy
 * is cleared at the end whatever the outcome, and only a cancellation that is not a timeout
 * escapes.
 */
package com.garreto.blood.work.report

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

internal suspend fun loadMoreHomeCallers(
  obj: JSONObject,
  cur: String,
  more: MutableState<List<JSONObject>>,
  next: MutableState<String?>,
  err: MutableState<String?>,
  busy: MutableState<Boolean>,
) {
  // Cancellation is rethrown; timeouts and other errors become a failed result.
  val result: Result<JSONObject> = try {
    // The period falls back to 30d when obj lacks one or holds a blank value, and cur is sent as
    // this page's cursor.
    val body = JSONObject()
        .put("kind", "homecare")
        .put("period", obj.optString("period").ifBlank { "30d" })
        .put("cursor", cur)
    Result.success(ReportApi.load("biz_phone_log", body, null))
  } catch (e: Throwable) {
    if (e is CancellationException && e !is TimeoutCancellationException) {
      throw e
    }
    Result.failure(e)
  }
  if (result.isSuccess) {
    val page = result.getOrThrow()
    // New items are appended after the existing list, so earlier pages stay.
    more.value = more.value + ReportViews.objs(page.optJSONArray("items"))
    var nx: String? = page.optString("next")
    // optString returns the text null for a JSON null. This check keeps that text out of next, and
    // a blank cursor also becomes null, ending paging.
    if (page.has("next") && !page.isNull("next")) {
      if (nx!!.isBlank()) {
        nx = null
      }
    } else {
      nx = null
    }

    next.value = nx
  }
  val error = result.exceptionOrNull()
  if (error != null) {
    err.value = userText(error)
  }
  // Reset on both success and failure, so another load can be started.
  busy.value = false
}
