package com.garreto.blood.pharmacy

// Function0 for the quantity picker actions; lambdaId selects which one runs.
class MedQtyQtyPickerLambda0(
    private val onQtyChange: Function1<*, *>,
    private val qty: Int,
    private val lambdaId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Both branches take the captured qty and callback; only id 0 runs pickQty, and any other
        // id runs commitPickedQty.
        return when (lambdaId) {
            0 -> pickQty(
                qty,
                onQtyChange as Function1<Int, Unit>
            )

            else -> commitPickedQty(
                qty,
                onQtyChange as Function1<Int, Unit>
            )
        }
    }
}
