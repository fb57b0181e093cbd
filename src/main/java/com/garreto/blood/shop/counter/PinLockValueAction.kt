/*
 * Packs three one-argument callbacks into one function class; the captured target and the incoming
 * value are both cast per classId, and the constructor takes target before classId.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** Shared one-argument callback over one captured value; [classId] picks which action runs. */
class PinLockValueAction(val target: Any?, val classId: Int) :
    (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // 0 expects a KeyboardActionScope value, 1 a SemanticsPropertyReceiver, and any other
        // classId a String passed to onPinInput.
        when (classId) {
            0 -> {
                return runImeDone(
                    target as () -> Unit,
                    value as KeyboardActionScope
                )
            }

            1 -> {
                return describeDeskDevice(
                    target as DeskDevice,
                    value as SemanticsPropertyReceiver
                )
            }

            else -> {
                val onChange = target as (String) -> Unit
                return onPinInput(
                    value as String,
                    onChange
                )
            }
        }
    }
}
