/*
 * A callable holding a Profile; invoke calls homeBookLambda7 when classId is 0, otherwise
 * homeBookLambda8, and returns that result.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.data.Profile

class HomeBookPatientExternalSyntheticLambda9(
    private val profile: Profile,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> homeBookLambda7(profile)
        else -> homeBookLambda8(profile)
    }
}
