/*
 * Takes its ColorScheme at construction instead of reading the theme, so the caller chooses which
 * scheme's error color tints the shared DeskText remove label.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.garreto.blood.shop.counter.DeskText

// Label of the remove-device button, drawn in the error color.
internal class ShopDevicesRemoveText(
    private val cs: ColorScheme,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = DeskText.remove(),
            color = cs.error,
        )
    }
}
