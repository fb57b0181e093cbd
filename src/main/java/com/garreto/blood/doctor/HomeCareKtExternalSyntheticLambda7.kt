/*
 * Pairs one MutableState with an id as a no-argument function; invoke passes that state alone to
 * one of seventeen targets, so one class serves many single-state callbacks across HomeCareKt,
 * HomeSettingsPartsKt and SafetyCheckinKt.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

/**
 * Unlike the other classes here, the id comes before the state in the constructor, so callers must
 * pass them in this order.
 */
class `HomeCareKt$$ExternalSyntheticLambda7`(
    classId: Int,
    state: MutableState<*>?
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: MutableState<*>? = state

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        val state = `f$0`
        // Ids 0 to 9 go to HomeCareKt, 10 to 14 to HomeSettingsPartsKt and 15 to SafetyCheckinKt;
        // any other id, such as 16 or 40, also lands in SafetyCheckinKt through the else branch.
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$492I6574rBYRIBSAsSmco5liVHQ`(state)
            1 -> HomeCareKt.`$r8$lambda$U9astozKr66_9fhpgAJCMbWt3O4`(state)
            2 -> HomeCareKt.`$r8$lambda$Jo6jfLkJJbQvjQ44DKrV8bVTEVM`(state)
            3 -> HomeCareKt.`$r8$lambda$Ph19dKoeowMiwD_5xrXc28jyOTM`(state)
            4 -> HomeCareKt.`$r8$lambda$8DC1lWSehbLtwhvQMmP6ym_JCFI`(state)
            5 -> HomeCareKt.`$r8$lambda$riiG4qz3Zf8Hr0RXjzObHrN8fig`(state)
            6 -> HomeCareKt.`$r8$lambda$6kwTK7n9peNTxmx8foEA_z3_vXE`(state)
            7 -> HomeCareKt.`$r8$lambda$9JisEO3ZhEaly_J8QIjt_VY1_4A`(state)
            8 -> HomeCareKt.`$r8$lambda$sbDrcOLAT5XorS_erutcFkXge5o`(state)
            9 -> HomeCareKt.`$r8$lambda$YxgwvRo0zPzAOtLsvxi0t1ejU3c`(state)
            10 -> HomeSettingsPartsKt.`$r8$lambda$pJLm6_93u_h1YS_uEijkXC22QOo`(state)
            11 -> HomeSettingsPartsKt.`$r8$lambda$r1Wna0Masa_KZogMP21SyUxf7rM`(state)
            12 -> HomeSettingsPartsKt.`$r8$lambda$ze8s8kqYEhOIdD7S1r5CAa0Cz60`(state)
            13 -> HomeSettingsPartsKt.`$r8$lambda$PMSXylBbJRKpDTPMOjhH5IwIXOY`(state)
            14 -> HomeSettingsPartsKt.`$r8$lambda$orRDlWTQvDRcr_UfJ6R_oESyJTo`(state)
            15 -> SafetyCheckinKt.`$r8$lambda$0AyKJHfTwjxJ35SsQuAfF5JhhTI`(state)
            else -> SafetyCheckinKt.`$r8$lambda$CuUPSeSmjoo1COGAfdhfk_q8Hgk`(state)
        }
    }
}
