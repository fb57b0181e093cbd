/*
 * Draws the bottom column of the report dialog: the current error text sits above a full-width
 * send button. A click passes the rows, the error holder and the confirming flag to trySend. The
 * button is enabled only when canSend is true, and canSend is fixed at construction, so the caller
 * must rebuild this object for that state to change.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

/** Bottom action column: the inline send validation error plus the
 * single send button. */
internal class LabReportSendColumn(
    private val canSend: Boolean,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
    private val rows: SnapshotStateList<EntryRow>,
    private val confirming: androidx.compose.runtime.MutableState<Boolean>,
    private val sentBefore: Boolean,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // errorMsg.value is read during composition, so when trySend or another writer changes
            // errorMsg, the column recomposes with the new message.
            ErrorText(errorMsg.value)
            // A local composable is defined and then called once below.
            @Composable
            fun SendButton() {
                // The content object is invoked with the button's RowScope (this), which matches
                // its function type.
                Button(onClick = { trySend(rows, errorMsg, confirming) },
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("lab_report_send"),
                    enabled = canSend,
                    shape = RoundedCornerShape(12.dp)) { LabSendButtonContent(sentBefore, busy)(this) }
            }
            SendButton()
        }
    }
}
