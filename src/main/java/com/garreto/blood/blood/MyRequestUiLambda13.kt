/*
 * Holds a request, its list and its index, and forwards them to one of two row bodies when
 * invoked. The caller's Composer and change flags are passed through with them.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.BloodRequest

/** Composable content for a request row; [classId] selects which body runs. */
class MyRequestUiLambda13(val request: BloodRequest, val list: List<*>, val index: Int, val classId: Int) : Function2<Composer, Int, Any?> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ): Any? {
        // Only classId 0 runs requestRowItem. Every other value, negatives included, falls through
        // to requestRowAlt.
        return when (this.classId) {
            0 -> {
                requestRowItem(
                    request, list, index,
                    composer, changed,
                )
            }

            else -> {
                requestRowAlt(
                    request, list, index,
                    composer, changed,
                )
            }
        }
    }
}
