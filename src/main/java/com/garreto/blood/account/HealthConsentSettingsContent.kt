/*
 * Lays out a scrolling column for withdrawing health-data consent, taking its texts from the given
 * HealthConsent.Status and letting the caller supply the delete button's label and the action
 * buttons. Both MutableState values belong to the caller. confirm is only cleared here, while
 * error is only read, so the caller sets it and the error line follows on recomposition. A tap on
 * the delete button clears confirm and sets the shared AccountNav.open state to "delete".
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

// Scrollable body of the health-data consent settings: the withdraw heading and text,
// a text button that closes the confirmation and opens account deletion, the error line
// and a right-aligned row of actions.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HealthConsentSettingsContent(
    s: HealthConsent.Status,
    confirm: MutableState<Boolean>,
    error: MutableState<String?>,
    deleteLabel: @Composable RowScope.() -> Unit,
    actions: @Composable FlowRowScope.() -> Unit,
) {
    // verticalScroll lets long consent text scroll within the available height instead of being
    // cut off.
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Heading semantics let accessibility services treat the title as a heading when moving
        // through the screen.
        Text(
            s.text.withdrawTitle,
            modifier = Modifier.semantics { headingSemantics(this) },
            style = MaterialTheme.typography.titleLarge,
        )
        Text(s.text.withdrawBody, style = MaterialTheme.typography.bodyMedium)
        TextButton(onClick = { onDeleteConfirmed(confirm) }, content = deleteLabel)
        ErrorText(error.value)
        // Spacing with Alignment.End packs the actions against the right edge, and FlowRow wraps
        // them onto further lines when they do not fit the width.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            content = actions,
        )
    }
}

private fun headingSemantics(receiver: SemanticsPropertyReceiver) {
    receiver.heading()
}

/**
 * Resetting confirm in the same click handler closes the confirmation as the delete screen is
 * opened, rather than leaving it pending.
 */
private fun onDeleteConfirmed(confirm: MutableState<Boolean>) {
    confirm.value = false
    AccountNav.open.value = "delete"
}
