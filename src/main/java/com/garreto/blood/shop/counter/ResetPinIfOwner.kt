/*
 * Turns the lock off and resets the settings fields, but only for owners.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

suspend fun resetPinIfOwner(
    lock: StaffLock,
    editing: MutableState<Boolean>,
    p1: MutableState<String>,
    p2: MutableState<String>,
    err: MutableState<String>,
    info: MutableState<String>,
) {
    // A false result from requireOwner returns here, before turnOff runs.
    if (!lock.requireOwner()) return
    lock.turnOff()
    pinLockSettingsBodyReset(editing, p1, p2, err, info, false)
}
