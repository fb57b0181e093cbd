/*
 * Calls one of two actions chosen by classId and passes the flag and the three captured fields.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import com.garreto.blood.doctor.Provider
import kotlinx.coroutines.CoroutineScope

// No-argument callback holding three captured values; classId picks the target.
internal class ProviderDetailLambda9(
    private val classId: Int,
    private val scope: Any,
    private val provider: Any,
    private val context: Any,
    private val flag: Boolean,
) : () -> Any? {
    override fun invoke(): Any? {
        // With classId 0 the fields are cast to a CoroutineScope, Provider and Context, and any
        // other classId reads them as a two-argument function, QueueRow and String.
        return when (classId) {
            0 -> launchBooking(flag, scope as CoroutineScope, provider as Provider, context as Context)
            else -> QueueViewKtInlinePick1.pickQueueItem(flag, scope as (Any?, Any?) -> Any?, provider as QueueRow, context as String)
        }
    }
}
