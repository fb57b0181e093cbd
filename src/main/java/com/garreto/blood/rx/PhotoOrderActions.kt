/*
 * Adds up to two small actions to a flow row for a photo order: viewing its photo when it has one,
 * and taking the order back when withdrawal is allowed.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction

@Composable
internal fun FlowRowScope.PhotoOrderActions(order: PhotoOrder, onSeePhoto: () -> Unit, onWithdraw: () -> Unit) {
    if (order.hasPhoto) {
        // Each action keeps at least 48 dp of height and carries a test tag so UI tests can find
        // it.
        SmallAction(
            PhotoOrderText.seePhoto(), R.drawable.ic_image, onSeePhoto,
            Modifier.heightIn(min = 48.dp).testTag("photo_see")
        )
    }
    if (order.canWithdraw) {
        SmallAction(
            tr("Take back", "\u09ab\u09bf\u09b0\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09a8"), R.drawable.ic_close, onWithdraw,
            Modifier.heightIn(min = 48.dp).testTag("photo_withdraw")
        )
    }
}
