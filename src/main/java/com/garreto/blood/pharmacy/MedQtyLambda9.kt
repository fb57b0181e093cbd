package com.garreto.blood.pharmacy

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.garreto.blood.rx.PharmOrder

// Function1 over a captured text shared by two pharmacy lambdas; lambdaId selects which one runs.
class MedQtyLambda9(
    private val text: String,
    private val lambdaId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // p1 is a SemanticsPropertyReceiver for id 0 and a PharmOrder for any other id; text goes
        // first in both.
        return when (lambdaId) {
            0 -> qtyContentDescription(text, p1 as SemanticsPropertyReceiver)
            else -> matchPharmOrder(text, p1 as PharmOrder)
        }
    }
}
