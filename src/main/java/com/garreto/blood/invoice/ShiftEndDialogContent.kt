/*
 * Shows the shift-end screen as a full-screen column, with a back bar that calls onDismiss above a
 * scrolling body that hands kind, bizId and onLock to ShiftEndContent.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.testTagsAsIds

/**
 * Implementing a composable function type lets an instance be passed wherever a composable lambda
 * is expected.
 */
internal class ShiftEndDialogContent(
    private val onDismiss: () -> Unit,
    private val kind: String,
    private val bizId: String,
    private val onLock: (() -> Unit)?,
) : @Composable () -> Unit {

    /** Full-screen shift-end overlay. */
    @Composable
    override fun invoke() {
        Column(
            Modifier.fillMaxSize().testTagsAsIds().testTag("shift_end"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BackTopBar(CashText.shiftTitle(), onDismiss)
            // Only this inner column scrolls, so the back bar stays fixed at the top.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The last callback calls onDismiss before it sets WorkNav.target to
                // "receipts/mine", so it both closes this overlay and switches the target.
                ShiftEndContent(
                    kind, bizId,
                    onLock,
                    { onDismiss(); WorkNav.target.value = "receipts/mine" },
                )
            }
        }
    }
}
