/*
 * Captures a payment request and a text and, when invoked with no arguments, hands both to one of
 * two PaySheetKt functions, returning that function's result.
 */
package com.garreto.blood.pay

class PaySheetLambda21(request: PayRequest?, text: String?, classId: Int) : Function0<Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: PayRequest? = request
    @JvmField
    val `f$1`: String? = text

    override fun invoke(): Any? {
        // Only classId 0 reaches the first function; every other value reaches the second.
        return when (`$r8$classId`) {
            0 -> PaySheetKt.`$r8$lambda$uiVLYtX10xDdAD_lOMwNccsth9s`(`f$0`, `f$1`)
            else -> PaySheetKt.`$r8$lambda$eYfKbg5oGXZP4yX1fxJO9MjiMVQ`(`f$0`, `f$1`)
        }
    }
}
