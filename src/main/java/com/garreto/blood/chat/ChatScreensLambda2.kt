/*
 * Wraps one of three captured composable calls as a `(Composer, Int)` callback. `kind` selects
 * `chatScreensHeader`, `adaptiveLayout` or `packageUi`. The caller's `Composer` and change flags
 * are forwarded unchanged.
 */
package com.garreto.blood.chat

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.adaptiveLayout
import com.garreto.blood.doctor.packages.KeyLine
import com.garreto.blood.doctor.packages.packageUi

/** Shared composable callback; [kind] selects which captured content is drawn. */
class ChatScreensLambda2(val first: Any?, val second: Any?, val third: Int, val fourth: Int, val fifth: Int, val kind: Int) : (Composer, Int) -> Any? {
    /**
     * Stores `text` in `first` and `modifier` in `second`, and fixes `kind` at 1.
     */
    constructor(third: Int, fourth: Int, fifth: Int, modifier: Modifier, text: String) : this(text, modifier, third, fourth, fifth, 1)

    override fun invoke(composer: Composer, changedParam: Int): Any? = when (kind) {
        0 -> chatScreensHeader(first as String, second as String, third, fourth, fifth, composer, changedParam)
        // Passes `third` ahead of the text and modifier, which restores the order the secondary
        // constructor received them in.
        1 -> adaptiveLayout(third, first as String, second as Modifier, fourth, fifth, composer, changedParam)
        else -> packageUi(first as KeyLine, second as Modifier, third, fourth, fifth, composer, changedParam)
    }
}
