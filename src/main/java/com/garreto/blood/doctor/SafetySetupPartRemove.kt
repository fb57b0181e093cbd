/*
 * Removes the safety contact through the API, then clears the local contact, invite and removing
 * state; on failure that state stays and a user-facing error is stored instead.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

suspend fun safetySetupPartRemove(
  busy: MutableState<Boolean>,
  contact: MutableState<SafetyContact?>,
  invite: MutableState<String?>,
  removing: MutableState<Boolean>,
  saveErr: MutableState<String?>,
) {
  try {
    SafetyApi.contactRemove()
    contact.value=null
    invite.value=null
    removing.value=false
  } catch (err: Throwable) {
    // Timeouts are shown like other failures; real cancellation propagates.
    if (err is CancellationException && err !is TimeoutCancellationException) throw err
    saveErr.value=userText(err)
  }
  // Reached on success and on handled errors, but skipped when a cancellation propagates.
  busy.value=false
}
