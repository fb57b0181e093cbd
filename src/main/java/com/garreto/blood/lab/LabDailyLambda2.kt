/*
 * Routes one function object to one of six lab lambdas by classId, passing each the same callback
 * and state. Any classId outside 0 to 4 runs labPriceLambda4.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

/** Shared no-argument lambda; [classId] picks which wrapped body runs. */
class LabDailyLambda2(
    private val classId: Int,
    private val callback: () -> Any?,
    private val state: MutableState<String?>,
) : (() -> Any?) {
    override fun invoke(): Any? = when (classId) {
        0 -> labDailyLambda1(callback, state)
        1 -> labPricesEditorLambda(callback, state)
        2 -> labPriceLambda1(callback, state)
        3 -> labPriceLambda2(callback, state)
        4 -> labPriceLambda3(callback, state)
        else -> labPriceLambda4(callback, state)
    }
}
