/*
 * Puts a share button into a top-bar row; tapping it only sets the shared sharing flag to true and
 * does not share anything itself.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.shop.print.DocShareButton

// Slice — the prescription detail "share" top-bar action.
internal class RxDetailShareAction(private val sharingDelegate: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        // The lambda writes true each time, so repeated taps while the flag is already set change
        // nothing.
        DocShareButton(onShare = { sharingDelegate.value = true }, trackPlace = "rx_share")
    }
}
