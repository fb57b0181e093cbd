/*
 * Fills a button row with ButtonContent for the "Yes" label, reading busy.value so the content
 * recomposes when busy changes.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.AdminUsersTabYesContent(busy: MutableState<Boolean>) {
    ButtonContent(
        busy.value,
        tr("Yes", "\u09b9\u09cd\u09af\u09be\u0981"),
    )
}
