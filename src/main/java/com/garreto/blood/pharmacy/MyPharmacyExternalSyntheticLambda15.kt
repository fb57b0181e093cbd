/*
 * Wraps a no-argument call that runs one of three helpers from different screens, chosen by
 * classId. The two captured objects are cast to what that helper needs: 0 expects a CoroutineScope
 * and a MutableState, 1 a Function1 and a String, and any other value a Context and a
 * PharmacyHome.
 */
package com.garreto.blood.pharmacy

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.PharmacyHome
import kotlinx.coroutines.CoroutineScope

class MyPharmacyExternalSyntheticLambda15 : Function0<Any?> {
    @JvmField val classId: Int
    @JvmField val first: Any?
    @JvmField val second: Any?

    constructor(i: Int, obj: Any?, obj2: Any?) {
        this.classId = i
        this.first = obj
        this.second = obj2
    }

    override fun invoke(): Any? {
        when (this.classId) {
            0 -> return MyPharmacyKt.myPharmacyLambdaD(this.first as CoroutineScope, this.second as MutableState<*>)
            1 -> {
                val function1 = this.first as Function1<*, *>
                // The String held in second is passed ahead of the callback held in first.
                return `MedQtyKt$QtyPicker$2$1$2`.medQtyPickerLambda(this.second as String, function1)
            }
            else -> return `PharmacyPanesKt$PharmacyQrCard$1`.pharmacyQrCardLambda(
                this.first as Context,
                this.second as PharmacyHome
            )
        }
    }
}
