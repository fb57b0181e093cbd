package com.garreto.blood.rx

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

// Slice — the prescription detail dialog snackbar host.
internal class RxDetailSnackbar(private val snack: SnackbarHostState) {
    @Composable
    fun Content() {
        // Displays the snackbars posted through the shared host state, such as mark-done results.
        SnackbarHost(snack)
    }
}
