/*
 * Adds a walk-in patient for the doctor through QueueApi, then clears adding and bumps reload; if
 * walkinAdd throws, neither changes.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private suspend fun addWalkinAction(
    doctorUid: String,
    first: String,
    second: String,
    third: String,
    adding: MutableState<Boolean>,
    reload: MutableIntState,
) {
    QueueApi.walkinAdd(doctorUid, first, second, third)
    adding.value = false
    reload.value++
}
