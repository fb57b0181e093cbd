/*
 * Runs the Camp's primary click action when choice is 0, and the secondary one for any other
 * value. Both share the same scope, state pair, Camp and callback.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class CampsLambda13(
    val scope: CoroutineScope,
    val onLocal: MutableState<Int?>,
    val localMsg: MutableState<String?>,
    val camp: Camp,
    val lm: Function1<Camp, Unit>,
    val choice: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (this.choice) {
            0 -> return onCampPrimaryClick(scope, onLocal, localMsg, camp, lm)
            else -> return onCampSecondaryClick(scope, onLocal, localMsg, camp, lm)
        }
    }
}
