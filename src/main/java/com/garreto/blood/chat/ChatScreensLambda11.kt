package com.garreto.blood.chat

import androidx.compose.runtime.MutableState

/** Shared no-argument callback over two states; [kind] selects which action runs. */
class ChatScreensLambda11(val first: MutableState<*>, val second: MutableState<*>, val kind: Int) : () -> Any? {
    /**
     * Any kind other than 0 or 1 runs the composer action; no kind is rejected.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> chatScreensAction(first, second)
        1 -> chatBubbleAction(first, second)
        else -> chatComposerAction(first, second)
    }
}
