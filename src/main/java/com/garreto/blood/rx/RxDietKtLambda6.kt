/*
 * Single-argument function object carrying two captured values, first and second, and dispatching
 * on classId to one of nine handlers. Each case casts the incoming argument and both captured
 * values to the parameter types of its handler and returns that handler's result. Parameter order
 * differs between cases, so a new case has to follow the target function's signature rather than a
 * shared pattern.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.LifecycleOwner

import com.garreto.blood.doctor.Practice

import kotlin.enums.EnumEntries

import kotlinx.coroutines.CoroutineScope

class RxDietKtLambda6(
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {

    /**
     * The casts to function types in cases 5 and 6 can only be checked at runtime as Function0 or
     * Function1, not by their parameter types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        when (classId) {
            0 -> {
                val message = argument as String
                return showDietSnackbar(first as CoroutineScope, second as SnackbarHostState, message)
            }
            1 -> {
                val pair = argument as Pair<*, *>
                return onDispensePairSelected(first as Dispensing, second as MutableState<*>, pair)
            }
            2 -> {
                val value = argument as String
                return onRxModeTextChange(first as Practice.RxMode, second as MutableState<*>, value)
            }
            3 -> {
                val value = argument as String
                return onRxFieldValueChange(first as SnapshotStateMap<*, *>, second as String, value)
            }
            4 -> {
                val booleanValue = argument as Boolean
                return onAlarmToggle(first as Context, second as MutableState<*>, booleanValue)
            }
            5 -> {
                val scope = argument as DisposableEffectScope
                return observeAlarmLifecycle(first as LifecycleOwner, second as () -> Unit, scope)
            }
            6 -> {
                val intValue = argument as Int
                return onPrescriptionTabSelected(first as (Int) -> Unit, second as EnumEntries<*>, intValue)
            }
            // Unlike the other cases, case 7 passes the argument first, ahead of the captured
            // function and state.
            7 -> return onExerciseTextChange(argument as String, first as (String) -> Unit, second as MutableState<*>)
            else -> {
                // Every id from 8 upward, and any negative id, lands here. Here first is the
                // MutableState and second the MutableIntState, and the call passes second before
                // first.
                val intValue = argument as Int
                val state = first as MutableState<*>
                return onSendIndexSelected(intValue, second as MutableIntState, state)
            }
        }
    }
}
