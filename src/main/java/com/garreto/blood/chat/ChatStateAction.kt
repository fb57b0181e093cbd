package com.garreto.blood.chat

import androidx.compose.runtime.MutableState

/** Click action shared by several chat handlers; [id] selects the handler to run. */
class ChatStateAction(
    val id: Int,
    val onPickImage: () -> Unit,
    val picking: MutableState<Boolean>,
) : () -> Any? {
    /**
     * Ids 0, 1 and 2 each pick a named handler; any other id falls back to
     * BubbleActions.stateAction.
     */
    override fun invoke(): Any? = when (id) {
        0 -> pickImageAction(onPickImage, picking)
        1 -> BubbleMenuActions.primaryAction(onPickImage, picking)
        2 -> BubbleMenuActions.secondaryAction(onPickImage, picking)
        else -> BubbleActions.stateAction(onPickImage, picking)
    }
}
