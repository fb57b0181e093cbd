/*
 * Renders the prescription paper for the shown prescription, with its exercise section shown only
 * when hasEx is false.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable

// Slice — the prescription paper body.
internal class RxPaperContent(private val shown: Rx, private val hasEx: Boolean) {
    @Composable
    fun Content() {
        RxPaper(
            rx = shown,
            showExercise = !hasEx,
        )
    }
}
