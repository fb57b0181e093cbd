/*
 * Holds one no-argument handler. classId 0 writes off an ExpiryLot, and any other classId handles
 * a picked FindDrug. Both paths get the same scope, states, action, context and callback.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.pharmacy.FindDrug
import kotlinx.coroutines.CoroutineScope

public class ExpiryListCardLambda0(val scope: CoroutineScope, val value: Any,
    val busyState: MutableState<*>, val errorState: MutableState<*>, val action: Function2<*, *, *>,
    val context: Context, val onChanged: Function0<*>, val
    listState: MutableState<*>, val classId: Int) : Function0<Any?> {
  public override fun invoke(): Any? = when (classId) {
    // value is cast to the type this branch expects, so a classId that does not match the kind of
    // value throws ClassCastException.
    0 -> launchLotWriteOff(scope, value as ExpiryLot, busyState, errorState, action, context, onChanged, listState)
    else -> onFindDrugPicked(scope, value as FindDrug, busyState, errorState, action, context, onChanged, listState)
  }
}
