/*
 * Runs one of four functions with a captured no-argument action when it is itself called with
 * nothing. The action is handed to the target, not called here.
 */
package com.garreto.blood.doctor.appointment

/** No-argument lambda selected by [classId], capturing an action. */
class QueueViewKtExternalSyntheticLambda14(
    @JvmField val action: Function0<*>,
    @JvmField val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        // Any id other than 0, 1 or 2 uses the last QueueViewKt target.
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$YIrqKW7q1tQwJmDPD4XwikNw8RI`(action)
            1 -> `ChamberEditScreenKt$ChamberEditScreen$2`.`$r8$lambda$STm9xMASidvulNjFEADAHnkpztU`(action)
            2 -> ChamberEditScreenKt.`$r8$lambda$FSbEN2fjYeCai0Q9JUri_BaSDNM`(action)
            else -> QueueViewKt.`$r8$lambda$fwdZw4EBr8vGI01q9McivMUsWd8`(action)
        }
    }
}
