/*
 * Shows a close icon button for the area search field whose click empties the query through
 * setAreaSheetQuery.
 */
package com.garreto.blood.listings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Trailing icon of the area search field; clears the query.
internal class AreaSheetClearQueryButton(private val query: MutableState<String>) {

    @Composable
    operator fun invoke() {
        // Remembered without keys, so the click lambda built on the first composition, with the
        // query it captured then, is reused on every recomposition.
        val onClear = remember { { clearQuery(query) } }
        IconButton(onClick = onClear) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }

    companion object {
        fun clearQuery(query: MutableState<String>) {
            setAreaSheetQuery(query, "")
        }
    }
}
