/*
 * Renders the load-more button content, which is busy while the shared flag is true.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

// conteúdo do botão
internal class MoreButtonContent(private val moreBusyDelegate: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // loadMoreMembers sets this flag to false after a success or a reported error.
        ButtonContent(moreBusyDelegate.value, OrgText.more())
    }
}
