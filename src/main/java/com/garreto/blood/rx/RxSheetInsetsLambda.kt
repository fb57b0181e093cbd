package com.garreto.blood.rx

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.runtime.Composer

internal object RxSheetInsetsLambda : Function2<Composer, Int, WindowInsets> {
  override fun invoke(composer: Composer, changed: Int): WindowInsets {
    // The group key is fixed, so every call occupies the same slot group. The start and end calls
    // must stay paired.
    composer.startReplaceGroup(-1499446187)
    val holder = WindowInsetsHolder.current(composer)
    // Safe-drawing insets limited to the bottom edge
    val insets = holder.safeDrawing.only(WindowInsetsSides.Bottom)
    composer.endReplaceGroup()
    return insets
  }
}
