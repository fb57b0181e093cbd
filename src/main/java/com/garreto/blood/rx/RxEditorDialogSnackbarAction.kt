package com.garreto.blood.rx

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

/** Coroutine action that shows [m] in the dialog's snackbar. */
internal class RxEditorDialogSnackbarAction(private val snack: SnackbarHostState, private val m: String) : suspend (CoroutineScope) -> Unit {
    /**
     * showSnackbar suspends until dismissed; the scope parameter is unused.
     */
    override suspend operator fun invoke(scope: CoroutineScope) { snack.showSnackbar(m) }
}
