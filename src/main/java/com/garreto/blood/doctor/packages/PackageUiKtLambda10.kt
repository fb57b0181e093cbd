/*
 * Routes a one-argument call to one of two package functions. It passes the two captured values
 * plus the call's argument, each cast to the type that branch expects.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.garreto.blood.doctor.appointment.QueueRow

/**
 * Shared one-argument lambda; [classId] picks which lambda body runs.
 */
class PackageUiKtLambda10(
    val classId: Int,
    val first: Any?,
    val second: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Any classId other than 0 falls to the queue branch, and a value of the wrong runtime
        // type throws ClassCastException.
        return when (classId) {
            // In branch 0, first and second must be Strings and the argument a
            // SemanticsPropertyReceiver.
            0 -> PkgUiKt.`$r8$lambda$jpaKhqjKrpuNgeTpmtLTFKNa_EE`(
                first as String,
                second as String,
                p1 as SemanticsPropertyReceiver,
            )
            else -> PkgQueueKt.`$r8$lambda$KYxYfsEFWoKP7l_8VGZYbk5taTQ`(
                first as PkgQueueState,
                second as QueueRow,
                p1 as PkgSale,
            )
        }
    }
}
