/*
 * Draws the Remove button's contents in a row: a 16 dp close icon, a 4 dp gap, then localized
 * text. The icon and the text both use the error color of the ColorScheme passed in at
 * construction.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

// Content of the "Remove" text button on a buy line card.
internal class PharmacyPurchasesKtBuyLineCard1_1_1_2(val cs: ColorScheme) {

    @Composable
    operator fun RowScope.invoke() {
        AppIcon(R.drawable.ic_close, null, Modifier.size(16.dp), cs.error)
        Spacer(Modifier.width(4.dp))
        // tr receives two language variants of the label and chooses which one to show.
        Text(tr("Remove", "সরান"), color = cs.error)
    }
}
