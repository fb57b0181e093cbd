/*
 * Renders the card body: a title, one line per recorded open, an optional note on when the code
 * last changed, a hint, and the action that starts a new-code request. Its asking and error states
 * are shared with the confirm and cancel buttons. The action sets asking to open the prompt, and
 * the cancel button or a successful confirm clears it again.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote

/**
 * Card body listing every open of the code, the time the code last changed,
 * and an action that asks to issue a new code.
 */
@Composable
private fun ColumnScope.Content(
    opens: List<CodeOpen>,
    codeChangedAt: Long?,
    errorMsg: MutableState<String?>,
    asking: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            DispenseText.opensTitle(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // One Text per open, in list order; an empty list leaves just the title and notes.
        opens.forEach { open ->
            Text(DispenseText.openLine(open), style = MaterialTheme.typography.bodyMedium)
        }
        // Skipped when codeChangedAt is null, meaning no change time is known.
        if (codeChangedAt != null) SmallNote(DispenseText.codeChanged(codeChangedAt))
        SmallNote(DispenseText.opensHint())
        Row(verticalAlignment = Alignment.Top) {
            // The error is cleared before asking is set, so the prompt opens without a message
            // left from an earlier attempt.
            SmallAction(
                text = DispenseText.newCode(),
                icon = R.drawable.ic_refresh,
                onClick = {
                    errorMsg.value = null
                    asking.value = true
                },
                modifier = Modifier.testTag("rx_new_code"),
            )
        }
    }
}
