/*
 * Replays one of two text functions with the same captured text, label, style and size, adding the
 * Composer and Int that invoke receives.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle

// Recomposition lambda; `kind` selects the composable that is re-invoked.
class RxPaperLambda0(
    val text: String,
    val label: String,
    val style: TextStyle,
    val size: Int,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only kind 0 selects paperTextLine; every other value, negatives included, goes to
        // paperTextField.
        return when (kind) {
            0 -> paperTextLine(text, label, style, size, p1 as Composer, p2 as Int)
            else -> paperTextField(text, label, style, size, p1 as Composer, p2 as Int)
        }
    }
}
