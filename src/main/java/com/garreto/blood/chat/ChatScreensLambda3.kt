package com.garreto.blood.chat

import androidx.compose.runtime.Composer
import com.garreto.blood.work.info.reviewsPartRow

/** Shared composable callback over four texts; [kind] selects which row is drawn. */
class ChatScreensLambda3(val first: String, val second: String, val third: String, val fourth: String, val fifth: Int, val kind: Int) : (Composer, Int) -> Any? {
    /**
     * Any kind other than 0 draws the reviews row; both rows take the same five values in order.
     */
    override fun invoke(composer: Composer, changedParam: Int): Any? = when (kind) {
        0 -> chatScreensRow(first, second, third, fourth, fifth, composer, changedParam)
        else -> reviewsPartRow(first, second, third, fourth, fifth, composer, changedParam)
    }
}
