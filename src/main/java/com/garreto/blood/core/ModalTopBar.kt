/*
 * Builds the Material 3 top bar for a full-screen dialog, with a close icon in the navigation slot
 * and the title beside it.
 */
package com.garreto.blood.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

/** The top bar of a full-screen dialog: a close button and the title. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModalTopBar(title: String, onClose: () -> Unit) {
    // The title is marked as a heading for accessibility and cut to one line with an ellipsis; the
    // close icon's description comes from tr, like the app's other labels.
    TopAppBar(
        title = { Text(title, Modifier.semantics { heading() }, overflow = TextOverflow.Ellipsis, maxLines = 1) },
        navigationIcon = {
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, tr("Close", "বন্ধ করুন")) }
        },
    )
}
