/*
 * Emits up to four controls into the caller's flow row, each gated by its own input, all at least
 * 48 dp tall and tagged for tests. While busy is true, change, move and remove are disabled, but
 * the log chip stays usable.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.TextButton

/** The action chips under a staff row: change the permissions, show the log (not for an
 *  invite), move (when offered), and remove. */
@Composable
fun FlowRowScope.StaffRowActions(
    ticks: Boolean,
    onChange: () -> Unit,
    busy: Boolean,
    member: StaffMember,
    onLog: () -> Unit,
    logOpen: Boolean,
    onMove: (() -> Unit)?,
    onRemove: () -> Unit,
    scheme: ColorScheme
) {
    if (ticks) {
        SmallAction(
            StaffWords.change(), R.drawable.ic_edit, onChange,
            Modifier.heightIn(min = 48.dp).testTag("staff_change"),
            enabled = !busy
        )
    }
    // The chip's primary styling follows logOpen, so it looks active while the log is shown.
    if (!member.invited) {
        SmallAction(
            StaffWords.logShow(member.label), R.drawable.ic_history, onLog,
            Modifier.heightIn(min = 48.dp).testTag("staff_log_open"),
            primary = logOpen
        )
    }
    // A null onMove hides this chip rather than disabling it.
    if (onMove != null) {
        SmallAction(
            StaffWords.move(), R.drawable.ic_ambulance, onMove,
            Modifier.heightIn(min = 48.dp).testTag("staff_move"),
            enabled = !busy
        )
    }
    // Remove is always drawn, as a text button with the error-coloured label.
    TextButton(
        onRemove,
        Modifier.heightIn(min = 48.dp).testTag("staff_remove"),
        enabled = !busy
    ) { StaffRowRemoveLabel(scheme) }
}
