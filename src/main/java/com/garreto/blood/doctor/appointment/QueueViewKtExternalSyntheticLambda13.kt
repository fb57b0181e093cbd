/*
 * Invokes one of two content functions with a captured callback and flags. The stored Function is
 * cast to a specific arity according to classId before it is passed on.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Composable content lambda selected by [classId], capturing a function and an int. */
class QueueViewKtExternalSyntheticLambda13(
    @JvmField val function: Function<*>,
    @JvmField val flags: Int,
    @JvmField val classId: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as Composer
        val intValue = o1 as Int
        return when (classId) {
            // Id 0 expects function to take two arguments, and any other id expects it to take
            // one; a mismatch throws ClassCastException.
            0 -> QueueViewKt.`$r8$lambda$1MbWTWE_7OxCcIBBeilqyd5R2Zk`(function as Function2<*, *, *>, flags, composer, intValue)
            else -> {
                val callback = function as Function1<*, *>
                // The argument order differs from branch 0: flags come before the callback here.
                ProviderDetailKt.`$r8$lambda$qR2SjRDFdKHAnE_RSmKBM87_hC8`(flags, callback, composer, intValue)
            }
        }
    }
}
