/*
 * Shows a listing's menu entries, each only when its callback is non-null, with report also hidden
 * from guests. The open flag lives in the caller's MutableState, so an entry closes the shared
 * menu by writing false before it calls its action.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource

import com.garreto.blood.R
import com.garreto.blood.account.LoginGate

/**
 * Entries of a listing's dropdown menu: open, and report for signed-in users.
 * Each entry closes the menu before running its action.
 */
@Suppress("LongMethod", "CognitiveComplexMethod")
@Composable
internal fun ColumnScope.ListingMenuDropdownContent(
    onOpen: (() -> Unit)?,
    onReport: (() -> Unit)?,
    menuDelegate: MutableState<Boolean>,
) {
    // The delegate reads and writes menuDelegate.value, so the assignments below change the
    // caller's state.
    var menuExpanded by menuDelegate
    if (onOpen != null) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.listing_open)) },
            onClick = { menuExpanded = false; onOpen() },
            leadingIcon = { Icon(Icons.AutoMirrored.Filled.OpenInNew, null) },
        )
    }
    // A null onReport short-circuits, so LoginGate is only asked when a report action exists.
    if (onReport != null && !LoginGate.isGuest()) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.listing_report)) },
            onClick = { menuExpanded = false; onReport() },
            leadingIcon = { Icon(Icons.Filled.Flag, null) },
        )
    }
}
