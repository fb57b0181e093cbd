/*
 * Calls staffGateLogOutAndForget with false as its final flag.
 */
package com.garreto.blood.shop.counter

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun leaveStaffGate(lock: StaffLock, leaving: MutableState<Boolean>, context: Context) = staffGateLogOutAndForget(lock, leaving, context, false)
