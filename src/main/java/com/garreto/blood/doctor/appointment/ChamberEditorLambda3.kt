/*
 * A no-argument callback that hands a captured function and boolean flag to one of three handlers
 * picked by classId.
 */
package com.garreto.blood.doctor.appointment

// Shared callback class; classId selects which lambda body runs.
class ChamberEditorLambda3(
    private val classId: Int,
    private val function: Function1<Any?, Any?>,
    private val flag: Boolean,

    ) : Function0<Any?> {

    /**
     * This convenience constructor fixes classId at 0, so callers that give no id always reach the
     * first handler.
     */
    constructor(function: Function1<Any?, Any?>, flag: Boolean) : this(
        0,
        function,
        flag
    )

    override fun invoke(): Any? {
        // Ids other than 0 and 1 fall through to the third handler.
        return when (classId) {
            0 -> r8Lambda_86_JeW_WIV3B2o3jFk_a4307E7A(
                function,
                flag
            )

            1 -> r8Lambda_M60F8q_UlxlRd9UN1JiCgPhLRNA(
                function,
                flag
            )

            else -> r8Lambda_6eIwKPA4AiMBd17wIPZmaohzADE(
                function,
                flag
            )
        }
    }
}
