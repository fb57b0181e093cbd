package com.garreto.blood.work

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.ButtonContent

/** Content of the state action button in BizStateLine. */
@Composable
internal fun RowScope.BizStateLineButton(busy: Boolean, action: String) {
    // The label comes from StateWhys.actionLabel(action), and busy passes straight through.
    ButtonContent(busy, StateWhys.actionLabel(action))
}
