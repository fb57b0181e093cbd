package com.garreto.blood.rx

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shows a snackbar on the given host. */
@Suppress("FunctionName")
fun CoroutineScope.RxSnackbarShow(host: SnackbarHostState, m: String) {
    // showSnackbar suspends until dismissed, so it runs in its own coroutine.
    launch { host.showSnackbar(m) }
}
