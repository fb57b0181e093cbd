/*
 * Single-argument function object that pairs one captured value with the call argument and routes
 * both, by classId, to one of five handlers.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import kotlinx.coroutines.CoroutineScope

class RxDietKtLambda5(
    @JvmField val captured: Any?,
    @JvmField val classId: Int,
) : (Any?) -> Any? {

    override fun invoke(argument: Any?): Any? {
        // Both values are cast to the types the chosen case expects, so a mismatch throws
        // ClassCastException when invoked. Every id above 3, or below 0, goes to the Context case.
        return when (classId) {
            0 -> applyDietTemplate(captured as SnapshotStateMap<*, *>, argument as RxTpl)
            1 -> onLabSelected(captured as CoroutineScope, argument as Lab)
            2 -> dietSemantics(captured as String, argument as SemanticsPropertyReceiver)
            3 -> exerciseSemantics(captured as RxExercise, argument as SemanticsPropertyReceiver)
            else -> photoOrderDisposableEffect(captured as Context, argument as DisposableEffectScope)
        }
    }
}
