package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Holds the open detail panes. Multiple panes can be open at once; [top] returns the last opened
 * one.
 */
class DetailPaneHost {
    /** One open pane entry. [token] keys it, [content] draws it, [backCloses] is the
     *  back-to-close flag, [dismiss] closes it. */
    class Entry(
        val token: Any,
        val content: @Composable () -> Unit,
        val backCloses: Boolean,
        val dismiss: () -> Unit,
    )

    private val entries = SnapshotStateList<Entry>()
    /**
     * With neverEqualPolicy, assigning the same value again still counts as a change for readers.
     */
    var selected by mutableStateOf<String?>(null, neverEqualPolicy())

    var auto by mutableStateOf(false, neverEqualPolicy())

    val open: Boolean get() = entries.isNotEmpty()

    /** Close every open pane, last opened first. */
    fun dismissAll() { entries.toList().asReversed().forEach { it.dismiss() } }

    internal fun put(e: Entry) {
        // Tokens match by identity, so re-putting a token replaces its entry in place and keeps
        // its order instead of moving it to the top.
        val idx = entries.indexOfFirst { it.token === e.token }
        if (idx >= 0) entries[idx] = e else entries.add(e)
    }
    internal fun remove(token: Any) { entries.removeAll { it.token === token } }
    internal fun top(): Entry? = entries.lastOrNull()

    internal var slots by mutableIntStateOf(0)
}
