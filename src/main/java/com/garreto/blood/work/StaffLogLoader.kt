package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Loading older activity rows */
internal suspend fun loadStaffActivity(
  busy: MutableState<Boolean>,
  kind: String,
  bizId: String,
  member: StaffMember?,
  items: List<StaffAct>,
  list: MutableState<List<StaffAct>>,
  canLoadMore: MutableState<Boolean>,
  error: MutableState<String?>,
) {
  // Set before the request so the caller can block a second page load while this one runs.
  busy.value = true
  // The last loaded row's id is the cursor for the next page
  val result = try {
    // An empty items list makes last() throw, which is caught below and shown as an error.
    Result.success(StaffApi.activity(kind, bizId, member?.id, items.last().id))
  } catch (e: Throwable) {
    // Only a real cancellation is passed on; timeouts become an error message
    if (e is CancellationException && e !is TimeoutCancellationException) throw e
    Result.failure(e)
  }
  result.onSuccess { (rows, more) ->
    list.value = items + rows
    canLoadMore.value = more
  }
  result.exceptionOrNull()?.let { error.value = it.userText() }
  busy.value = false
}
