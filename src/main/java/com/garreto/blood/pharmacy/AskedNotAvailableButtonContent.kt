/*
 * Fills a button row with a fixed, never-busy label and list icon for medicines asked for but not
 * available.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/**
 * Needs a RowScope receiver, so callers must place it inside a row.
 */
@Composable
fun RowScope.AskedNotAvailableButtonContent() {
    ButtonContent(
        busy = false,
        label = tr(
            "Asked for but not available",
            "চেয়েও পাননি এমন ওষুধ"
        ),
        icon = R.drawable.ic_list_alt
    )
}
