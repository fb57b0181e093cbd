/*
 * Button-row content that passes false, the SafetyText.share() label and the share drawable to
 * ButtonContent.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

internal val SafetyCheckinLambda2: @Composable RowScope.() -> Unit = {
  ButtonContent(false, SafetyText.share(), R.drawable.ic_share)
}
