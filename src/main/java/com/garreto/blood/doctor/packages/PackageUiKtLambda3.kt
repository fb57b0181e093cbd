/*
 * Holds one captured value and sends a one-argument call to one of four functions by classId. The
 * captured value and the argument are cast to the types that branch needs.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Shared one-argument lambda over one captured value; [classId] picks which lambda body runs.
 */
class PackageUiKtLambda3(
    val captured: Any?,
    val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Values 0 to 2 each pick a fixed branch, and any other classId reaches the queue-state
        // branch.
        return when (classId) {
            0 -> PkgUiKt.`$r8$lambda$H_hRJRPnmkhXXHahSmqWCdyHi54`(captured as String, p1 as SemanticsPropertyReceiver)
            1 -> `PackageTypesKt$PackageTypesList$1$1$1`.`$r8$lambda$Ouzq_LZvnaG0Qulki5W58ESL8NM`(
                captured as PkgType,
                p1 as SemanticsPropertyReceiver,
            )
            // Here the argument is a String and the captured value a Context, and a mismatched
            // type throws ClassCastException.
            2 -> PkgQueueKt.`$r8$lambda$Zy7sCgKdJzxv_szorTtWUDpDr6A`(captured as Context, p1 as String)
            else -> PkgQueueKt.`$r8$lambda$g6VUjerPzSIJCkC4hZRm24bZE74`(captured as PkgQueueState, p1 as String)
        }
    }
}
