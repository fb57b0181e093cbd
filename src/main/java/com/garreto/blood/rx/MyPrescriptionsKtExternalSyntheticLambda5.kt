/*
 * Serves as a layout measure callback, casting its three untyped arguments and returning the
 * shared function's result.
 */
package com.garreto.blood.rx

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

class MyPrescriptionsKtExternalSyntheticLambda5 : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(scope: Any?, measurable: Any?, constraints: Any?): Any? {
        return `$r8$lambda$EdMKRVlRmVyrbnsnYY28Zgoza0c`(scope as MeasureScope, measurable as Measurable, constraints as Constraints)
    }
}
