/*
 * Lays out a queue row's actions as buttons in a flow row, and each click passes the action's
 * operation and the row to onOp. The busy value holds the key of the running operation, or null
 * when nothing runs. Each button compares that key with QueueBusy.key for its own operation,
 * chamber and row, so only the matching button is told it is the one running.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Action buttons of a queue row in [QueueRowDetail]: one pill button per action,
 * filled for primary actions and outlined otherwise. All buttons are disabled
 * while any operation is busy.
 */
internal class QueueRowActionsContent(
    private val acts: List<RowAct>,
    private val busy: String?,
    private val chamber: QueueChamber,
    private val row: QueueRow,
    private val onOp: (TodayOp, QueueRow) -> Unit,
    private val scheme: ColorScheme,
) {
    /**
     * This is an extension on FlowRowScope, so it can only be called from inside a FlowRow content
     * lambda.
     */
    @Composable
    fun FlowRowScope.Content() {
            acts.forEach { act ->
                // True when the running operation is this action on this row.
                val onRow = busy == QueueBusy.key(act.op, chamber, row)
                // Each button gets a minimum height of 48dp and its own test tag from act.tag.
                val actionMod = Modifier
                    .heightIn(min = 48.dp)
                    .testTag(act.tag)
                val pill = RoundedCornerShape(24.dp)
                if (act.primary) {
                    // The enabled check tests busy against null, so an operation running on any
                    // other row or chamber also disables these buttons.
                    Button(
                        onClick = { onOp(act.op, row) },
                        modifier = actionMod,
                        enabled = busy == null,
                        shape = pill,
                        contentPadding = PaddingValues(horizontal = 22.dp),
                    ) {
                        // Passing onRow means only the action that matches the busy key shows its
                        // running state.
                        ButtonContent(onRow, act.label)
                    }
                } else {
                    // The outline is drawn at 1dp in the scheme's outline colour.
                    OutlinedButton(
                        onClick = { onOp(act.op, row) },
                        modifier = actionMod,
                        enabled = busy == null,
                        shape = pill,
                        border = BorderStroke(1.dp, scheme.outline),
                        contentPadding = PaddingValues(horizontal = 22.dp),
                    ) {
                        ButtonContent(onRow, act.label)
                    }
                }
            }
    }
}
