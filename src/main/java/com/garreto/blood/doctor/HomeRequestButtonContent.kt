/*
 * Draws the send button's inner content from a shared busy flag. Reading the flag during
 * composition means the content follows each change to it.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

internal class HomeRequestButtonContent(
    private val busy: MutableState<Boolean>,
) {

    @Composable
    fun invoke(scope: RowScope) {
        ButtonContent(busy.value, HomeBookText.send())
    }
}
