/*
 * Packs four MutableStates into a no-argument function object that passes all four, in field
 * order, to one of four static routines chosen by classId.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableState

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda31`(
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Id 0 goes to a routine on AppKt, while 1, 2 and any other id reach routines on
        // `AppKt$App$36$30$1`.
        return when (classId) {
            0 -> AppKt.`$r8$lambda$mMfiLamw3_Wxnwk4pNpwxF4E6eY`(firstState, secondState, thirdState, fourthState)
            1 -> `AppKt$App$36$30$1`.`$r8$lambda$Msggi2f91HJk6_SlUBMDm6DdADQ`(firstState, secondState, thirdState, fourthState)
            2 -> `AppKt$App$36$30$1`.`$r8$lambda$7px3QxKcAYblvitnvy5Ps_UHjeM`(firstState, secondState, thirdState, fourthState)
            else -> `AppKt$App$36$30$1`.`$r8$lambda$e45RpiK8UP8O2l_ct1317qw1Pi8`(firstState, secondState, thirdState, fourthState)
        }
    }
}
