package com.garreto.blood.work

import androidx.compose.runtime.MutableState

// حفظ الرمز عبر StaffPinFlow.
suspend fun saveStaffPin(kind: String, bizId: String, ownId: MutableState<String>, pin: String) =
    StaffPinFlow.save(pin, staffPinSaveBlock(kind, bizId, ownId))
