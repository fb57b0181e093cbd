/*
 * Zero-argument callback that picks one of three targets by classId and casts its single captured
 * value to that target's parameter type.
 */
package com.garreto.blood.doctor.packages

import android.content.Context

class PackageTypesKtExternalSyntheticLambda11(private val captured: Any, private val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> `packageTypeFunction0$lambda$0`(captured as Function1<*, *>)
            // A captured value of another type throws ClassCastException only when invoked.
            1 -> `PackageDetailBodyMoney$lambda$0`(captured as PkgSale)
            else -> ProPayPartLambda.`lambda$0`(captured as Context)
        }
    }
}
