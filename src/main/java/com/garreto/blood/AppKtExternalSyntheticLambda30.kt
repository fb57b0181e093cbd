/*
 * Holds one untyped target and casts it to MutableState when classId is 0 and to MainActivity
 * otherwise, so a target of the wrong type throws when invoked.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableState

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda30`(
    val target: Any,
    val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> AppKt.`$r8$lambda$kXB38Ff_w9p4BpKeHkoqhjRffAQ`(target as MutableState<*>)
            else -> `MainActivity$onCreate$3$1$3$1$1$1$1`.`$r8$lambda$ECUuxD0bt5ozLqrmogBrZnww7gU`(target as MainActivity)
        }
    }
}
