/*
 * Offers a button that lets the user go on without approval by calling session.keep(), but only
 * when the ask permits keeping.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.testTagsAsIds

@Composable
internal fun DeskApproveKeepButton(
    ask: DeskAsk,
    session: DeskSession,
    busy: MutableState<Boolean>,
) {
    // Returns before drawing anything, so no button exists when canKeep is false.
    if (!ask.canKeep) return
    // The button is disabled while busy is true, which the dialog body sets during PIN entry.
    TextButton(
        onClick = { session.keep() },
        enabled = !busy.value,
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTagsAsIds()
            .testTag("desk_keep"),
    ) { Text(DeskText.keepAnyway()) }
}
