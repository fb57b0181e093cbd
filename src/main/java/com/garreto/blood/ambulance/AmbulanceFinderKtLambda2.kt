/*
 * Wraps one ambulance, a coroutine scope, a context and two state holders as a no-argument
 * callback, and classId picks which launcher receives all five in the same order.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AmbulanceFinderKtLambda2(
    val f0: Ambulance,
    val f1: CoroutineScope,
    val f2: Context,
    val f3: MutableState<Any?>,
    val f4: MutableState<Any?>,
    val classId: Int
) : Function0<Any?> {
    /**
     * Id 1 goes to the banner action and 0 to the ambulance action, while any other value,
     * negatives included, goes to the update launcher.
     */
    override operator fun invoke(): Any? = when (classId) {
        1 -> AmbulanceFinderKtAmbulanceFinder10Part2.launchBannerAction(f0, f1, f2, f3, f4)
        0 -> AmbulanceFinderKt.launchAmbulanceAction(f0, f1, f2, f3, f4)
        else -> AmbulanceFinderKt.launchAmbulanceUpdate(f0, f1, f2, f3, f4)
    }
}
