/*
 * Pairs two MutableState references with an id as a no-argument function; invoke forwards both
 * states, first then second, to one of sixteen targets across HomeCareKt, HomeBookPatientKt,
 * HomeBookProKt and SafetyCheckinKt, and returns the target's result.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class `HomeCareKt$$ExternalSyntheticLambda9`(
    firstState: MutableState<*>?,
    secondState: MutableState<*>?,
    classId: Int
) : Function0<Any?> {
    /**
     * Set once at construction and read on every invoke; as a val it never changes, so each
     * instance always calls the same target.
     */
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: MutableState<*>? = firstState
    @JvmField val `f$1`: MutableState<*>? = secondState

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        // Both states are read into locals before the switch, so every branch gets the same pair
        // in the same order.
        val secondState = `f$1`
        val firstState = `f$0`
        // Ids 0 to 14 each pick one target; 15 and every id outside 0 to 14 take the else branch,
        // so an id of 20 runs the same SafetyCheckinKt target as 15.
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$tRIVzJAJEnF3rM61wpKv3zHNu_M`(firstState, secondState)
            1 -> `HomeBookPatientKt$HomeBookingScreen$2`.`$r8$lambda$a8ABgwudWY62vwq82j12uZ6eXus`(firstState, secondState)
            2 -> `HomeBookProKt$HomeRequestDetail$cantBtn$1`.`$r8$lambda$SN3jJ0VB5dJoqEu6UQ_nLD73YYY`(firstState, secondState)
            3 -> `SafetyCheckinKt$SafetyCard$5`.`$r8$lambda$mBOiK4rfezwpTqd22u51PqEdRiw`(firstState, secondState)
            4 -> `SafetyCheckinKt$SafetySetupPart$2$2`.`$r8$lambda$mQohSRC4HI_r_aBWcduuOLgEUc4`(firstState, secondState)
            5 -> HomeBookPatientKt.`$r8$lambda$rm5QZT3olU0tFik2vNo1dC5FbDQ`(firstState, secondState)
            6 -> HomeBookPatientKt.`$r8$lambda$avHzXoGvn6GCEMih0SiWE_GN4FQ`(firstState, secondState)
            7 -> HomeBookProKt.`$r8$lambda$dglc42Ar_nRkNEtCp_CvYEXzZi8`(firstState, secondState)
            8 -> HomeBookProKt.`$r8$lambda$zZxIu8CVidI8wxVtaRMcOdntbSM`(firstState, secondState)
            9 -> HomeBookProKt.`$r8$lambda$Kyp1s1s7i_nIAx3aoEgQLEjIrtg`(firstState, secondState)
            10 -> HomeBookProKt.`$r8$lambda$n_FDZlnYOTaNQfuT_9Wq8mr2HYA`(firstState, secondState)
            11 -> HomeCareKt.`$r8$lambda$EsJUJZCBuEHP0OL_6lP6R266KBI`(firstState, secondState)
            12 -> SafetyCheckinKt.`$r8$lambda$mZ7ImpP1D9OeZ_tRYunu67ZR1AA`(firstState, secondState)
            13 -> SafetyCheckinKt.`$r8$lambda$XRvZsJlAMpRGJ95i58bDrG3TBec`(firstState, secondState)
            14 -> SafetyCheckinKt.`$r8$lambda$b4IvhNbKg7Q10kGX50AeG5sOp7o`(firstState, secondState)
            else -> SafetyCheckinKt.`$r8$lambda$Bo_ycCj3R9r_alOWaYckW9obC5M`(firstState, secondState)
        }
    }
}
