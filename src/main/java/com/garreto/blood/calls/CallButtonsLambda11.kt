/*
 * Sends the one stored callback to one of five action handlers chosen by classId. Any value above
 * 3, and any negative value, reaches onCloseAction.
 */
package com.garreto.blood.calls

class CallButtonsLambda11(
    val function: () -> Unit,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (classId) {
            0 -> onPrimaryAction(function)
            1 -> onEndCall(function)
            2 -> onSecondaryAction(function)
            3 -> onConfirmAction(function)
            else -> onCloseAction(function)
        }
}
