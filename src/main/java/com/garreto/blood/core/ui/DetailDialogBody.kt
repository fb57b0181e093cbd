package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Draws whatever content the latest state currently holds.
@Composable
internal fun DetailDialogBody(latest: State<@Composable () -> Unit>) {
  // Reading value here redraws this body whenever the held content changes.
  latest.value()
}
