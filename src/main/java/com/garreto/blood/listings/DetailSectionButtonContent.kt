package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.CardAction

/**
 * Button body renderer for an action in a detail section.
 */

internal class DetailSectionButtonContent(
    private val action: CardAction,
) {
    /**
     * Called with the button's RowScope; it draws only label and icon, so the click stays on the
     * button.
     */
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        ButtonContent(false, action.label, action.icon)
    }
}
