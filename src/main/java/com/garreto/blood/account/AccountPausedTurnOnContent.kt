/*
 * Renders the inside of a button row, where a small spinner replaces the refresh icon while the
 * shared busy flag is true, and the label follows in both cases.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/**
 * The "Turn on again" button content: a spinner while busy, otherwise the
 * refresh icon, plus the label.
 */
@Composable
internal fun RowScope.AccountPausedTurnOnContent(busy: MutableState<Boolean>) {
    // Reading busy.value here makes this content recompose whenever the flag changes.
    if (busy.value) {
        // The spinner is the same 18 dp as the icon, so the label does not shift when busy
        // toggles.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        AppIcon(R.drawable.ic_refresh, null, Modifier.size(18.dp))
    }
    Text(
        tr("Turn on again", "আবার চালু করুন"),
        modifier = Modifier.padding(start = 8.dp)
    )
}
