/*
 * Holds fifteen captured screen values and, when called with a list scope, forwards them all with
 * that scope to one shared row-building function, returning its result.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.DetailPaneHost
import kotlinx.coroutines.CoroutineScope

// Builds the list rows from the captured screen state.
class MyPrescriptionsBody6ExternalSyntheticLambda0(
    @JvmField val `f$0`: Function0<*>,
    @JvmField val `f$1`: Boolean,
    @JvmField val `f$7`: CoroutineScope,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$13`: DetailPaneHost?,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: MutableState<*>,
    @JvmField val `f$8`: MutableState<*>,
    @JvmField val `f$9`: MutableIntState,
    @JvmField val `f$10`: MutableIntState,
    @JvmField val `f$11`: SnackbarHostState,
    @JvmField val `f$12`: MutableState<*>,
    @JvmField val `f$14`: MutableState<*>,
) : Function1<Any?, Any?> {
    /**
     * The scope arrives untyped and is cast to LazyListScope, so any other argument throws
     * ClassCastException.
     */
    override fun invoke(scope: Any?): Any? {
        // Arguments go in numeric field order, not declaration order, so f$7 (the coroutine scope)
        // is passed eighth and f$13 (the detail pane host) fourteenth.
        return `MyPrescriptionsKt$MyPrescriptionsBody$6`.`$r8$lambda$Bv8BNOQAF2fSTazPc6kYgjqG7IE`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`,
            scope as LazyListScope
        )
    }
}
