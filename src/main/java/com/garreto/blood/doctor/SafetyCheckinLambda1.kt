/*
 * Button-row content that passes false, the SafetyText.copy() label and the content-copy drawable
 * resource to ButtonContent.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

internal val SafetyCheckinLambda1: @Composable RowScope.() -> Unit = {
  ButtonContent(false, SafetyText.copy(), R.drawable.ic_content_copy)
}
