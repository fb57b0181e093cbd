/*
 * Adapts one single-argument callback signature to sixteen handlers, each of which receives the
 * same captured function and chamber plus the call's argument. The classId fixed at construction
 * picks the handler on every invoke, so one instance always routes to the same handler. The
 * argument arrives untyped and is cast to String, Boolean or List, depending on which handler is
 * chosen.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.Chamber

// Shared callback class; classId selects which lambda body runs.
class ChamberEditorLambda0(
    private val function: Function1<Any?, Any?>,
    private val chamber: Chamber,
    private val classId: Int,

) : Function1<Any?, Any?> {

    /**
     * The result is whatever the chosen handler returns, and nothing is kept between calls.
     */
    override fun invoke(p1: Any?): Any? {
        // Ids 0 to 14 each map to their own handler, and any other value, negative or larger,
        // falls to the last branch. For example, classId 20 runs the else handler with p1 cast to
        // String. A null p1 makes each of these non-null casts throw before any handler runs.
        return when (classId) {
            0 -> r8Lambda_wxwX9McSZXpetBZFSAsGEtreUxY(
                function,
                chamber,
                p1 as String
            )

            1 -> r8Lambda_sK753L1fB_y_JN9KGsY6R_1yS0c(
                function,
                chamber,
                p1 as String
            )

            // Only the List part of this cast is checked at run time, and the element types are
            // not verified here.
            2 -> r8Lambda_Gdb8AUa3cTHk8EswVfgkLN1_vPk(
                function,
                chamber,
                p1 as List<String>
            )

            3 -> r8Lambda_JEfrNaXKeiYd5xuYALFShtINQ7o(
                function,
                chamber,
                p1 as String
            )

            4 -> r8Lambda_q1PYVL50xy1OB7gqURrt612o0vA(
                function,
                chamber,
                p1 as String
            )

            5 -> r8Lambda_O_Mfj959zlr1bVq_Mn8kyGuwOK8(
                function,
                chamber,
                p1 as String
            )

            // Ids 6, 8 and 13 expect a Boolean, so a String or null argument makes the cast throw
            // instead of reaching the handler.
            6 -> r8Lambda_b1ChW4uANTL01WxHSgloYKVGiKg(
                function,
                chamber,
                p1 as Boolean
            )

            7 -> r8Lambda_SG5qbCvH3EU_p8ka2JnHMfrbmpw(
                function,
                chamber,
                p1 as String
            )

            8 -> r8Lambda_rsvfV06WAG_Nw_D92pvUuj7GYeg(
                function,
                chamber,
                p1 as Boolean
            )

            9 -> r8Lambda_tZ1teJPxnierI4YTx5xuPrY02do(
                function,
                chamber,
                p1 as String
            )

            10 -> r8Lambda_EutSjFGu8JL0p_EVw1LEc70L6Ig(
                function,
                chamber,
                p1 as String
            )

            11 -> r8Lambda_7kk4mDcadXISKvit2pYAFF8kzYk(
                function,
                chamber,
                p1 as String
            )

            12 -> r8Lambda_Fz_FtIJxFsoVMxs1knQ_2rTSNKc(
                function,
                chamber,
                p1 as String
            )

            13 -> r8Lambda_BfBOYJ0qjR1K1ConPCbJFFCGa5o(
                function,
                chamber,
                p1 as Boolean
            )

            14 -> r8Lambda_i2t_JuNnEUgL1Pw1NZWm97YViBE(
                function,
                chamber,
                p1 as String
            )

            else -> r8Lambda_NBZXgScXQriFSuHwswsTA5FyXSs(
                function,
                chamber,
                p1 as String
            )
        }
    }
}
