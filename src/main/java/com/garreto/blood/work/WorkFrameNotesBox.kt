/*
 * Places a notes composable in a readable-width box.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.readableWidth

/**
 * The modifier passed in adds 16 dp start and end padding and 4 dp bottom padding, with none on
 * top.
 */
@Composable internal fun NotesSlot(notes: @Composable (Modifier) -> Unit) {
    Box(Modifier.readableWidth(false)) { notes(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 4.dp)) }
}
