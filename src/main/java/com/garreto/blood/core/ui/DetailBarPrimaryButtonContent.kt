/*
 * Draws the primary bar action as BarButtonText. The tr text replaces the action's label only when
 * its icon is exactly ic_call.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr

internal class DetailBarPrimaryButtonContent(private val primary: CardAction) {
    @Composable
    operator fun invoke() {
      BarButtonText(
        text = if(primary.icon == R.drawable.ic_call) tr("Call", "ফোন") else primary.label,
        icon = primary.icon
      )
    }
}
