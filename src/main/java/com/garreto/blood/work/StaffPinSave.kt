package com.garreto.blood.work

import androidx.compose.runtime.MutableState

// حفظ الرمز عبر StaffPinFlow.
/** Begins the PIN handoff for the owner's own seat, keeping the staffId the server hands back. */
internal fun staffPinSaveBlock(kind: String, bizId: String, ownId: MutableState<String>): suspend () -> StaffPinBegin = {
    StaffApi.pinBegin(ownId.value.ifBlank { null }, kind, bizId).also { ownId.value = it.staffId }
}

suspend fun saveStaffPin(kind: String, bizId: String, ownId: MutableState<String>, pin: String) =
    StaffPinFlow.save(pin, staffPinSaveBlock(kind, bizId, ownId))
