package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

// Top bar of the follow-up detail; falls back to "Patient" when the name is blank.
@Composable
fun FollowUpDetailTitle(fu: FollowUp, onDismiss: () -> Unit) {
    // Whitespace-only names count as blank and also get the fallback label.
    BackTopBar(
        fu.name.ifBlank { tr("Patient", "রোগী") },
        onDismiss
    )
}
