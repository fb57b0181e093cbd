/*
 * Renders the delete button's body as a RowScope composable by passing the busy flag and delete
 * label to ButtonContent.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.ButtonContent

internal class RxAskDeleteButtonLambda(private val busy: Boolean) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    ButtonContent(this.busy, RxTplText.delete())
  }
}
