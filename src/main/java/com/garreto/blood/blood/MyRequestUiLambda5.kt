/*
 * Captures a request, a flag, a label, a click action and an index for a request button. On
 * invocation it forwards them, with the Composer and change flags, to one of two button bodies.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.BloodRequest

/** Composable content for a request action button; [classId] selects which body runs. */
class MyRequestUiLambda5(val request: BloodRequest, val flag: Boolean, val text: String, val action: () -> Unit, val index: Int, val classId: Int) : Function2<Composer, Int, Any?> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ): Any? {
        // The same five captured values go to either body in the same order. Only classId 0
        // selects requestStatusButton, and any other value runs requestCloseButton.
        return when (this.classId) {
            0 -> {
                requestStatusButton(
                    request, flag, text,
                    action, index, composer,
                    changed,
                )
            }

            else -> {
                requestCloseButton(
                    request, flag, text,
                    action, index, composer,
                    changed,
                )
            }
        }
    }
}
