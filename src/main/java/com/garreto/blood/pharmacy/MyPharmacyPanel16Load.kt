/*
 * Stores the given work key into the shared at state.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

import com.garreto.blood.work.WorkKey

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadAt(k: WorkKey, at: MutableState<WorkKey?>) {
    at.value = k
}
