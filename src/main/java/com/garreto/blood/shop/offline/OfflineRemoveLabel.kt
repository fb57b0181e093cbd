package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

// Label of the "Remove" text button, in the scheme's error color.
class OfflineRemoveLabel(private val cs: ColorScheme) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        rowScope.run {
        // The color comes from the passed ColorScheme, so it follows the active theme's error
        // color.
        Text(tr("Remove", "বাদ"), color = cs.error)
}
    }
}
