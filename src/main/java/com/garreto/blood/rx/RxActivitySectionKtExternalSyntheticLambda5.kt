/*
 * Turns a snackbar action with no arguments into a call on one of two action handlers. Each
 * handler gets the captured state, snackbar host state, coroutine scope, Android context and int
 * state. The classId fixed at construction picks the handler, and nothing is computed here.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// Dispatches to one of two snackbar actions depending on classId
class RxActivitySectionKtExternalSyntheticLambda5(private val state: MutableState<*>,
                                                  private val snackbarHostState: SnackbarHostState,
                                                  private val scope: CoroutineScope,
                                                  private val context: Context,
                                                  private val intState: MutableIntState,
                                                  private val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // Only classId 0 selects rxSectionSnackbarAction, and any other value falls through to
        // otherRxSectionSnackbarAction; the handler's result is returned unchanged.
        return when (classId) {
            0 -> rxSectionSnackbarAction(state, snackbarHostState, scope, context, intState)
            else -> otherRxSectionSnackbarAction(state, snackbarHostState, scope, context, intState)
        }
    }
}
