/*
 * Holds the finder screen's state holders, coroutine scope and context so that its list content
 * builder can be handed over as a one-argument function of LazyListScope.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AmbulanceFinderKtLambda5(
    val f0: MutableState<Any?>,
    val f4: CoroutineScope,
    val f1: MutableState<Any?>,
    val f5: Context,
    val f2: MutableState<Any?>,
    val f3: MutableState<Any?>,
    val f6: MutableState<Any?>,
    val f7: MutableState<Any?>,
    val f8: MutableState<Any?>,
    val f9: MutableState<Any?>
) : Function1<LazyListScope, Any?> {
    /**
     * Fields go out by numeric suffix, not constructor order, so the scope f4 and the context f5,
     * though declared second and fourth, follow the four states f0 to f3.
     */
    override operator fun invoke(it: LazyListScope): Any? = AmbulanceFinderKt.finderListContent(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, it)
}
