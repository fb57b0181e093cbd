package com.garreto.blood.work.info

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** Semantics block that applies [text]; [kind] selects whether it becomes the test tag or the label. */
class ReviewsPartSemantics(val text: String, val kind: Int) : (SemanticsPropertyReceiver) -> Any? {

    override fun invoke(receiver: SemanticsPropertyReceiver): Any? {
        when (kind) {
            // Kind 0 sets the test tag; every other kind sets the label.
            0 -> return setTestTag(text, receiver)
            else -> return setSemanticsLabel(text, receiver)
        }
    }
}
