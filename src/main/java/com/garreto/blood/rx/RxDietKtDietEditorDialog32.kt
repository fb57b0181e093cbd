/*
 * Places the diet editor's snackbar host, which shows the messages posted to the given
 * SnackbarHostState.
 */
package com.garreto.blood.rx

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

// ── Diyet editörü: bildirim alanı ──
@Composable
internal fun DietEditorSnackbarHost(snack: SnackbarHostState) {
    SnackbarHost(snack)
}
