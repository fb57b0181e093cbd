/*
 * Invokes one of three content functions, each in a different file. It passes the captured action
 * and flags before the composer and int that the caller supplies.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Composable content lambda selected by [classId], capturing an action and an int. */
class QueueViewKtExternalSyntheticLambda29(
    @JvmField val flags: Int,
    @JvmField val classId: Int,
    @JvmField val action: Function0<*>,
) : (Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Both arguments are cast before the branch, so any id throws ClassCastException at once
        // if the caller passes something other than a Composer and an Int.
        val composer = o as Composer
        val intValue = o1 as Int
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$ZA0GALhadf8QG40MPMV1l2EOwG4`(action, flags, composer, intValue)
            1 -> MyAppointmentsKt.`$r8$lambda$EbRUSmpeZxALKBfEeB8CIMhFgt0`(action, flags, composer, intValue)
            else -> OnlineChamberKt.`$r8$lambda$G0ZtdSgIctC_H5j57wZj4yil_sU`(action, flags, composer, intValue)
        }
    }
}
