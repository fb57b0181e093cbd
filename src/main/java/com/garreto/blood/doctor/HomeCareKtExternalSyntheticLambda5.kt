/*
 * Stores one value and an id as a no-argument function; invoke casts the value to a Context for id
 * 0, or to a Function0 for any other id, and hands it to the matching target.
 */
package com.garreto.blood.doctor

import android.content.Context

class `HomeCareKt$$ExternalSyntheticLambda5`(
    value: Any?,
    classId: Int
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = value

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        val value = `f$0`
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$hSZKJ4RpYvxt_Sy3h3HRvnEz_iE`(value as Context?)
            1 -> `SafetyCheckinKt$SafetyCard$5`.`$r8$lambda$RiNTCBC_p9_SYc_qe3XbFzl7v34`(value as Function0<*>?)
            else -> `SafetyCheckinKt$SafetyGoScreen$4`.`$r8$lambda$10WVE__FbJ9E4O6nhm2MZYaLycg`(value as Function0<*>?)
        }
    }
}
