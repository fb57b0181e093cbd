/*
 * Draws one label, the text from RxTplText.no() in the primary color, and runs only within a
 * RowScope.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class TplSaveSheetLabel(
    private val cs: ColorScheme
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(RxTplText.no(), color = cs.primary)
    }
}
