/*
 * Makes the same call as leaveStaffGate, but passes true as the final flag.
 */
package com.garreto.blood.shop.counter

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun leaveStaffGateConfirmed(lock: StaffLock, leaving: MutableState<Boolean>, context: Context) = staffGateLogOutAndForget(lock, leaving, context, true)
