/*
 * Renders the home-visit decline button's content by passing ButtonContent the shared busy flag
 * and a label picked by tr.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@JvmSuppressWildcards
internal class HomeDeclineButtonContent(private val busy: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading busy.value during composition makes the button recompose when sendDecline flips
        // the flag.
        ButtonContent(busy.value, tr("Can't go", "\u09af\u09c7\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac \u09a8\u09be"))
    }

}
