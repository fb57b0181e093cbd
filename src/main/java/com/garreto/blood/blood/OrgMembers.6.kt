package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Shared busy, error and info handling of the organisation join block, plus the runner that
// launches an action and the join flows built on it.

private fun joinOrg(
  targetOrgId: String?,
  code: String?,
  preview: MutableState<OrgPreview?>,
  info: MutableState<String?>,
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  err: MutableState<String?>,
) = runOrgAction(scope, busy, err, info) {
  // Prefer the preview's orgId, then the given one; the code is sent only when no org is known.
  val resolvedId = preview.value?.orgId ?: targetOrgId
  // The code is sent only when neither the preview nor the caller supplied an org id.
  val planedCode = if (preview.value?.orgId != null || targetOrgId != null) null else code
  val status = OrgApi.join(resolvedId, planedCode)
  info.value = if (status == "active") OrgText.joinedNow() else OrgText.requestSent()
  // With no preview loaded this stays null. Only the info message reports the result.
  preview.value = preview.value?.copy(status = status)
}

private fun runOrgAction(
  scope: kotlinx.coroutines.CoroutineScope,
  busy: MutableState<Boolean>,
  err: MutableState<String?>,
  info: MutableState<String?>,
  block: suspend () -> Unit,
) {
  // A second tap while an action is running is dropped, not queued, so only one join request is in
  // flight per busy flag.
  if (busy.value) return
  busy.value = true
  // Old messages are cleared before launching, so a stale error never sits beside a new result.
  err.value = null
  info.value = null
  scope.launch {
    try {
      block()
    } catch (e: Throwable) {
      // Cancellation propagates; timeouts are reported like any other error.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      err.value = userText(e)
    }
    busy.value = false
  }
}

private suspend fun previewJoinAction(preview: OrgPreview, state: MutableState<OrgPreview?>) {
  // The preview already identifies the org, so no code is sent.
  val status = OrgApi.join(preview.orgId, null)
  state.value = preview.copy(status = status)
}

private fun runPreviewJoin(
  preview: OrgPreview,
  state: MutableState<OrgPreview?>,
  scope: kotlinx.coroutines.CoroutineScope,
  busy: MutableState<Boolean>,
  err: MutableState<String?>,
  info: MutableState<String?>,
) {
  runOrgAction(scope, busy, err, info) { previewJoinAction(preview, state) }
}

private fun requireLogin(state: MutableIntState) {
  LoginGate.require(OrgText.loginToJoin()) { state.intValue += 1 }
}
