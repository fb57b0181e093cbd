/*
 * Shows a BackTopBar whose title, chosen by accepting, is either accepting an order or giving
 * medicines, as paired English and Bengali texts passed to tr; back calls onDismiss.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
internal fun DispenseDialogTopBar(
  accepting: Boolean,
  onDismiss: () -> Unit,
) {
  BackTopBar(
    title = tr(
      if (accepting) "Accept order" else "Give medicines",
      if (accepting) "অর্ডার নিন" else "ওষুধ দিন",
    ),
    onBack = onDismiss,
  )
}
