/*
 * Turns a one-argument call into a call to one of three top-level functions chosen by classId.
 * Each call passes the four captured values, cast to that target's types, followed by the call's
 * own argument. Each branch reads the slots in its own order, so an instance must be built in the
 * layout its branch expects.
 */
package com.garreto.blood.rx

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Holds captured values and forwards to one of several lambda bodies chosen by [classId]. */
class RxExercisesLambda10(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val classId: Int
) : (Any?) -> Any? {
    /**
     * Stores state in first, launcher in second and context in third with classId 2, so the else
     * branch can hand them back as context, state, launcher, otherState.
     */
    constructor(
        context: Context?,
        state: MutableState<*>?,
        launcher: ManagedActivityResultLauncher<*, *>?,
        otherState: MutableState<*>?
    ) : this(state, launcher, context, otherState, 2)

    override fun invoke(o: Any?): Any? {
        // Every classId other than 0 or 1 falls to the last branch, where the Boolean cast is
        // non-null and a null argument throws.
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$wj2Ofz1Yi_5XViEql89TAPPkpnU`(
                first as CoroutineScope?, second as ExPhotoLib?, third as Context?,
                fourth as Function2<*, *, *>?, o as Uri?
            )
            1 -> DoctorPatientsKt.`$r8$lambda$EPORCFwBzczKMsQc7Ha_5MHbsxk`(
                first as MutableState<*>?, second as MutableState<*>?, third as MutableIntState?,
                fourth as MutableState<*>?, o as Rx?
            )
            else -> RxPhotoOrderKt.`$r8$lambda$EbwUrfpPhpTU0DmrKGMeJHj6hqg`(
                third as Context?, first as MutableState<*>?, second as ManagedActivityResultLauncher<*, *>?,
                fourth as MutableState<*>?, o as Boolean
            )
        }
    }
}
