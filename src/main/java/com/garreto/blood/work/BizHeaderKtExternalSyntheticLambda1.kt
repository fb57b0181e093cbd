/*
 * Dispatches a no-argument call to one of four actions chosen by classId, handing over the
 * captured value cast to the type that action needs.
 */
package com.garreto.blood.work

import kotlinx.coroutines.CoroutineScope

/** Shared no-argument callback; [classId] selects which captured action runs. */
class BizHeaderKtExternalSyntheticLambda1(
    captured: Any?,
    classId: Int,
) : Function0<Any?> {
    @JvmField
    val classId: Int = classId

    @JvmField
    val captured: Any? = captured

    override fun invoke(): Any? {
        // Ids 0 to 2 cast to Function0 and any other id casts to CoroutineScope, so a capture of
        // the wrong type throws ClassCastException.
        return when (classId) {
            0 -> invokeHeaderAction(captured as Function0<*>)
            1 -> WorkListDetailList.invokeAction(captured as Function0<*>)
            2 -> invokeSectionsAction(captured as Function0<*>)
            else -> StaffWorkScreen.launchAction(captured as CoroutineScope)
        }
    }
}
