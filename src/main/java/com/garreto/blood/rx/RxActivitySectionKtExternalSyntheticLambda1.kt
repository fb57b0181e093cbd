package com.garreto.blood.rx

// Dispatches to one of two lambda bodies depending on classId
class RxActivitySectionKtExternalSyntheticLambda1(private val function: Function0<*>,
                                                  private val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // Any classId other than 0 falls through to otherCallbackLambda.
        return when (classId) {
            0 -> callbackLambda(function)
            else -> otherCallbackLambda(function)
        }
    }
}
