package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable

/** Body of the card dialog: shows the caller's content unchanged. */
@Suppress("FunctionName")
internal fun CardDialogContent(
    content: @Composable () -> Unit,
): @Composable () -> Unit = {
    content()
}
