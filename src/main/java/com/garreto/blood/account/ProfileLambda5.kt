/*
 * Uses the same classId dispatch as ProfileLambda4 for five more state-only callbacks. Ids 0 to 2
 * go to ProfileKt, 3 goes to ScreensKt, and every other id goes to the last ScreensKt target.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableState

class ProfileLambda5(
    val classId: Int,
    val state: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any {
        return when (classId) {
            0 -> ProfileKt.`$r8$lambda$yKhHh0JeuQ6n9d9KOPHUCX0m98k`(state)
            1 -> ProfileKt.`$r8$lambda$0Faz1WXxqMPUnZX1_pIpwAelq_I`(state)
            2 -> ProfileKt.`$r8$lambda$pCh1J_Fjdb3M3Y6Z_uCZWAyUehM`(state)
            3 -> ScreensKt.`$r8$lambda$oEBDs3IzlVNio4pPu3Jliw3j3GI`(state)
            else -> ScreensKt.`$r8$lambda$qCv_R8Q7LJsWTiY9YQspvaxpSqQ`(state)
        }
    }
}
