/*
 * Row-scoped label that shows the consent text's later string as plain text.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

    @Composable
    internal fun RowScope.LaterLabel(t: HealthConsent.Text) {
        Text(t.later)
    }
