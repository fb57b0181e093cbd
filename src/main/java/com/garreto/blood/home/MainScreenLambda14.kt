/*
 * A one-argument function object that routes a call to one of five functions, chosen by a variant
 * number stored at construction. The three captured values are stored untyped and cast back on
 * each call, together with the incoming argument, to whatever the chosen function expects.
 * Variants 0, 1 and any value above 3 come from the primary constructor; the secondary
 * constructors fix variants 2 and 3.
 */
package com.garreto.blood.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.garreto.blood.admin.AdminOverview
import com.garreto.blood.admin.adminListItems
import com.garreto.blood.admin.adminOverviewItems
import com.garreto.blood.admin.onAdminIndexChanged
import com.garreto.blood.work.WorkUnit
import com.garreto.blood.work.settings.onStateTimePicked

/** One-argument lambda shared by several call sites; [variant] selects the captured call. */
class MainScreenLambda14(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val variant: Int
) : (Any?) -> Any? {

    /**
     * Stores otherState first, intState second and state third; branch 2 reads them back as third,
     * first, second, so onAdminIndexChanged gets them in this constructor's parameter order.
     */
    constructor(state: MutableState<*>, otherState: MutableState<*>, intState: MutableIntState) :
        this(otherState, intState, state, 2)

    /**
     * Swaps context and function in storage; branch 3 swaps them back, so adminOverviewItems
     * receives overview, function, context.
     */
    constructor(overview: AdminOverview, function: Function1<*, *>, context: Context) :
        this(overview, context, function, 3)

    /**
     * The argument must match the chosen branch (DisposableEffectScope, LazyListScope, Int or
     * Long); otherwise its cast throws at call time.
     */
    override fun invoke(arg: Any?): Any? =
        when (variant) {
            0 -> lifecycleObserverEffect(
                first as LifecycleOwner,
                second as Context,
                third as MutableState<*>,
                arg as DisposableEffectScope
            )
            1 -> adminListItems(
                first as List<*>,
                second as Function2<*, *, *>,
                third as String,
                arg as LazyListScope
            )
            // Only the MutableIntState and the index Int are checked beyond MutableState<*>.
            2 -> onAdminIndexChanged(
                third as MutableState<*>,
                first as MutableState<*>,
                second as MutableIntState,
                arg as Int
            )
            3 -> adminOverviewItems(
                first as AdminOverview,
                third as Function1<*, *>,
                second as Context,
                arg as LazyListScope
            )
            else -> onStateTimePicked(
                first as Function3<*, *, *, *>,
                second as WorkUnit,
                third as MutableState<*>,
                arg as Long
            )
        }
}
