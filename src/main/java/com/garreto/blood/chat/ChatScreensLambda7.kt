/*
 * Dispatches a one-argument callback to one of eleven actions, numbered 0 to 10, across chat,
 * location picking, providers, lab stock, notifications, pharmacy and work settings. Each
 * constructor stores its arguments into five slots in its own order. Only `fourth` is typed, and
 * every branch passes it as a state. `invoke` casts each slot back and casts the incoming argument
 * to the type its kind receives.
 */
package com.garreto.blood.chat

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.garreto.blood.core.ui.locationPickerAction
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.appointment.chamberHubItems
import com.garreto.blood.doctor.appointment.providerListAction
import com.garreto.blood.labstock.StockGood
import com.garreto.blood.labstock.labStockShortUse
import com.garreto.blood.notify.notifySettingsAction
import com.garreto.blood.pharmacy.myPharmacyAction
import com.garreto.blood.work.WorkUnit
import com.garreto.blood.work.settings.NewsCar
import com.garreto.blood.work.settings.daysOffAction
import com.garreto.blood.work.settings.newsAction
import kotlinx.coroutines.CoroutineScope

/** Shared one-argument callback; [kind] selects which captured action runs. */
class ChatScreensLambda7 private constructor(val kind: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: MutableState<*>, val fifth: Any?) : (Any?) -> Any? {
    /**
     * Kind 5 stores `text` first and `context` third. `invoke` calls `providerListAction` with
     * `firstState`, `secondState`, `context`, `text`, `thirdState`, then the `Hospital` argument.
     */
    constructor(context: Context, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, text: String) : this(5, text, secondState, context, firstState, thirdState)

    /**
     * Kind 6 rebuilds the original order for `labStockShortUse`: `context`, `list`, both states,
     * `counter`, then the `StockGood`.
     */
    constructor(context: Context, list: List<*>, firstState: MutableState<*>, secondState: MutableState<*>, counter: MutableIntState) : this(6, list, secondState, context, firstState, counter)

    /**
     * Kind 7 keeps `firstState` in `fourth` and shifts the other three states to `first` to
     * `third`. `notifySettingsAction` receives `fourthState` after `counter`.
     */
    constructor(counter: MutableIntState, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, fourthState: MutableState<*>) : this(7, secondState, thirdState, fourthState, firstState, counter)

    /**
     * For kind 0, the argument at call time is the `DisposableEffectScope`.
     */
    constructor(text: String, owner: LifecycleOwner, context: Context, state: MutableState<*>, counter: MutableIntState) : this(0, text, owner, context, state, counter)

    /**
     * The caller supplies `kind`, and it must be one whose casts fit this layout. Kinds 2 and 4
     * do: `function` in `first`, `other` in `second`, `context` in `third`, `extra` in `fifth`.
     * Any other pairing fails with a `ClassCastException` when invoked.
     */
    constructor(function: Function<*>, other: Any?, state: MutableState<*>, extra: Any?, context: Context, kind: Int) : this(kind, function, other, context, state, extra)

    /**
     * Kind 10 keeps `firstState` in `fourth` and `secondState` in `third`, and passes the
     * `NewsCar` second to last.
     */
    constructor(function: Function1<*, *>, scope: CoroutineScope, firstState: MutableState<*>, secondState: MutableState<*>, car: NewsCar) : this(10, function, scope, secondState, firstState, car)

    constructor(scope: CoroutineScope, context: Context, function: Function4<*, *, *, *, *>, firstState: MutableState<*>, secondState: MutableState<*>) : this(3, scope, function, context, firstState, secondState)

    /**
     * `invoke` passes `firstState` before `context` and `secondState` after it.
     */
    constructor(scope: CoroutineScope, firstState: MutableState<*>, context: Context, secondState: MutableState<*>, function: Function1<*, *>) : this(1, scope, secondState, context, firstState, function)

    /**
     * The caller supplies `kind` here too. Kinds 8 and 9 match this layout, with `scope` in
     * `first`, `secondState` in `second`, `other` in `third` and `extra` in `fifth`.
     */
    constructor(scope: CoroutineScope, firstState: MutableState<*>, secondState: MutableState<*>, other: Any?, extra: Any?, kind: Int) : this(kind, scope, secondState, other, firstState, extra)

    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> chatScreensLaunch(first as String, second as LifecycleOwner, third as Context, fourth, fifth as MutableIntState, o as DisposableEffectScope)
        1 -> chatComposerPickUri(first as CoroutineScope, fourth, third as Context, second as MutableState<*>, fifth as Function1<*, *>, o as Uri)
        2 -> chatComposerPickMap(first as Function1<*, *>, second as CoroutineScope, fourth, fifth as Function1<*, *>, third as Context, o as Map<*, *>)
        3 -> locationPickerAction(first as CoroutineScope, third as Context, second as Function4<*, *, *, *, *>, fourth, fifth as MutableState<*>, o as Boolean)
        4 -> chamberHubItems(first as Function2<*, *, *>, second as List<*>, fourth, fifth as MutableState<*>, third as Context, o as LazyListScope)
        5 -> providerListAction(fourth, second as MutableState<*>, third as Context, first as String, fifth as MutableState<*>, o as Hospital)
        6 -> labStockShortUse(third as Context, first as List<*>, fourth, second as MutableState<*>, fifth as MutableIntState, o as StockGood)
        7 -> notifySettingsAction(fourth, first as MutableState<*>, second as MutableState<*>, fifth as MutableIntState, third as MutableState<*>, o as Boolean)
        // Kind 8 expects `other` to be a state and `extra` a `MutableIntState`. The `String`
        // argument comes before the scope.
        8 -> myPharmacyAction(fifth as MutableIntState, fourth, second as MutableState<*>, third as MutableState<*>, o as String, first as CoroutineScope)
        // Kind 9 expects `other` to be a `WorkUnit` and `extra` a no-argument function.
        9 -> daysOffAction(first as CoroutineScope, fourth, second as MutableState<*>, third as WorkUnit, fifth as Function0<*>, o as String)
        else -> newsAction(first as Function1<*, *>, second as CoroutineScope, fourth, third as MutableState<*>, fifth as NewsCar, o as Boolean)
    }
}
