/*
 * Handles a two-argument event where p1 is always read as a nullable String. classId 0 reads p2 as
 * a Boolean and calls onSenderConfirmed, while any other id reads p2 as a nullable String and
 * calls onFieldChanged.
 */
package com.garreto.blood.rx

// Two-argument input handler; classId selects the target.
class RxSendLambda20(
    val callback: Function1<*, *>,
    val target: Any?,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val id = classId
        val text = p1 as String?
        return when (id) {
            0 -> {
                val booleanValue = p2 as Boolean
                RxSendKt.onSenderConfirmed(callback as Function1<Rx, Unit>, target as Rx, text, booleanValue)
            }
            else -> {
                val text1 = p2 as String?
                val form = target as ExForm
                RxExercisesKt.onFieldChanged(callback as Function1<ExForm, Unit>, form, text, text1)
            }
        }
    }
}
