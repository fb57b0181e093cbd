/*
 * Turns two stored values and one incoming argument into a one-argument function that forwards
 * them to one of seven handlers, chosen by classId. arg0 and arg1 are typed Any? and cast only at
 * call time, so each classId fixes which types the constructor must have received.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.invoice.Invoice

class CapturedPairHandler(val classId: Int, val arg0: Any?, val arg1: Any?) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // A mismatch between classId and the stored or passed types throws ClassCastException only
        // when invoke runs, not at construction; for example, classId 2 expects a ChamberForm, a
        // Context and a Uri.
        return when (classId) {
            0 -> queueLifecycleEffect(arg0 as LifecycleOwner, arg1 as MutableState<*>, value as DisposableEffectScope)
            1 -> staffOnlineToggle(arg0 as String, arg1 as MutableState<*>, value as Boolean)
            2 -> chamberImagePicked(arg0 as ChamberForm, arg1 as Context, value as Uri)
            3 -> chamberFormTextChanged(arg0 as ChamberForm, arg1 as Function0<*>, value as String)
            4 -> onlineChamberInvoiceCreated(arg0 as Function0<*>, arg1 as MutableState<*>, value as Invoice)
            5 -> providerDetailToggle(arg0 as Function1<*, *>, arg1 as MutableState<*>, value as Boolean)
            else -> providerListDatePicked(arg0 as CareFilter, arg1 as MutableState<*>, value as Long)
        }
    }
}
