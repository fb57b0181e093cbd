/*
 * Provides, as a composable call, window insets a caller can pad content with so it stays clear of
 * bottom system bars, cutouts and the keyboard.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable

internal object RxSheetInsetsLambda {
  @Composable
  operator fun invoke(): WindowInsets {
    // Safe-drawing insets limited to the bottom edge
    return WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)
  }
}
