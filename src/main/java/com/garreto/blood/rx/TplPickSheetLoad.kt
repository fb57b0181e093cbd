/*
 * Clears state.error before each state.load() call, so an earlier failure does not linger while
 * loading again.
 */
package com.garreto.blood.rx

import kotlinx.coroutines.CoroutineScope

internal class TplPickSheetLoad(
    private val state: TplState,
) : suspend (CoroutineScope) -> Unit {
override suspend fun invoke(scope: CoroutineScope) { state.error = null; state.load() }
}
