package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

import com.garreto.blood.core.ui.CommonKt

/**
 * busy is captured once, so showing a different busy state needs a new instance.
 */
internal class RxAskDeleteButtonLambda(private val busy: Boolean) : Function3<RowScope, Composer, Int, Unit> {
  override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
    // Nothing changed and the composer may skip this group
    if ((changed and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    CommonKt.ButtonContent(this.busy, RxTplText.delete(), null, composer, 0, 4)
  }
}
