/*
 * Runs one of two functions with a captured boolean and a target whose type depends on classId.
 * The target must be a no-argument function for id 0 and a MutableState for any other id.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

/** No-argument lambda selected by [classId], capturing a flag and a target. */
class QueueViewKtExternalSyntheticLambda33(
    @JvmField val classId: Int,
    @JvmField val target: Any?,
    @JvmField val flag: Boolean,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$rgdS_fze_BE2BlI8rntM6fFAuD4`(flag, target as Function0<*>)
            else -> {
                val z = flag
                // The state comes first and the flag second here, the reverse of branch 0.
                ProviderDetailKt.`$r8$lambda$cPakViq303Zry4QE8iJki3Diwgs`(target as MutableState<*>, z)
            }
        }
    }
}
