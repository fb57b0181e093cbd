package com.garreto.blood.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Provides the retry button label for the ongoing view, with its text taken from
 * OngoingText.retry().
 */
internal val ongoingRetryButton: @Composable RowScope.() -> Unit = {
    Text(OngoingText.retry())
}
