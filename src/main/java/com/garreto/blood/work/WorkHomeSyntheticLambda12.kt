/*
 * Adapts a two-argument callback into an onIntPairSelected call, passing the captured state
 * between the two Int arguments.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState

class WorkHomeSyntheticLambda12(val state: MutableState<*>) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? =
        onIntPairSelected(first as Int, state, second as Int)
}
