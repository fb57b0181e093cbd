/*
 * Captures up to six values and, when called with one argument, passes them plus that argument to
 * one of seven static handlers chosen by classId. Each constructor fills the six slots in its own
 * order, and all but one fix classId themselves. invoke then casts each slot back to the type that
 * branch expects. In every branch the handler receives the captured values in the order its
 * constructor took them, followed by the call argument, so a constructor and its branch must be
 * changed together.
 */
package com.garreto.blood.rx

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.garreto.blood.doctor.Hospital
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

// Shared lambda class: classId selects which captured lambda body runs.
class `FollowUpsKt$$ExternalSyntheticLambda5` : (Any?) -> Any? {
    @JvmField val classId: Int
    /**
     * The only slot typed as MutableState, since every constructor stores a state here.
     */
    @JvmField val `f$2`: MutableState<*>
    /**
     * Holds a MutableState in most constructors but the CoroutineScope in the classId 4 one, hence
     * Any?.
     */
    @JvmField val `f$3`: Any?
    @JvmField val `f$5`: Any?
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?
    @JvmField val `f$4`: Any?

    constructor(list: List<*>?, text: String?, firstState: MutableState<*>, secondState: MutableState<*>, intState: MutableIntState, thirdState: MutableState<*>) {
        this.classId = 0
        this.`f$0` = list
        this.`f$1` = text
        this.`f$2` = firstState
        this.`f$3` = secondState
        this.`f$4` = intState
        this.`f$5` = thirdState
    }

    constructor(text: String?, state: MutableState<*>, snackbarHostState: SnackbarHostState, coroutineScope: CoroutineScope, context: Context, intState: MutableIntState) {
        this.classId = 4
        this.`f$1` = text
        this.`f$2` = state
        this.`f$0` = snackbarHostState
        this.`f$3` = coroutineScope
        this.`f$5` = context
        this.`f$4` = intState
    }

    /**
     * The only constructor that takes classId from the caller. Ids 2 and 5 have no dedicated
     * constructor, so they can come only from here. For 5, invoke casts the scope to ContextScope,
     * so the caller must pass one.
     */
    constructor(coroutineScope: CoroutineScope, state: MutableState<*>, otherState: MutableState<*>, first: Any?, second: Any?, third: Any?, classId: Int) {
        this.classId = classId
        this.`f$0` = coroutineScope
        this.`f$2` = state
        this.`f$3` = otherState
        this.`f$1` = first
        this.`f$5` = second
        this.`f$4` = third
    }

    constructor(firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, fourthState: MutableState<*>, fifthState: MutableState<*>, sixthState: MutableState<*>) {
        this.classId = 3
        this.`f$2` = firstState
        this.`f$3` = secondState
        this.`f$5` = thirdState
        this.`f$0` = fourthState
        this.`f$1` = fifthState
        this.`f$4` = sixthState
    }

    constructor(coroutineScope: CoroutineScope, stat: MedStat, state: MutableState<*>, otherState: MutableState<*>, thirdState: MutableState<*>, map: SnapshotStateMap<*, *>) {
        this.classId = 1
        this.`f$0` = coroutineScope
        this.`f$1` = stat
        this.`f$2` = state
        this.`f$3` = otherState
        this.`f$5` = thirdState
        this.`f$4` = map
    }

    /**
     * Id 6 has no case in invoke and so reaches the else branch.
     */
    constructor(contextScope: ContextScope, state: MutableState<*>, otherState: MutableState<*>, order: PharmOrder, function: Function0<*>, thirdState: MutableState<*>) {
        this.classId = 6
        this.`f$0` = contextScope
        this.`f$2` = state
        this.`f$3` = otherState
        this.`f$1` = order
        this.`f$4` = function
        this.`f$5` = thirdState
    }

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            // Most casts here are nullable, so a null call argument passes through to the handler.
            // The argument's type depends on the branch: LazyListScope, String, Long, Hospital or
            // Uri.
            0 -> FollowUpsKt.`$r8$lambda$LHw38F8iEE_hV53Lx9o_fXjui7g`(`f$0` as List<*>?, `f$1` as String?, `f$2`, `f$3` as MutableState<*>?, `f$4` as MutableIntState?, `f$5` as MutableState<*>?, p1 as LazyListScope?)
            1 -> `PharmacyOrderDialogsKt$DispenseDialog$3$2$1$7$1`.`$r8$lambda$hIvRpxBLngbQXPieDk7mkUURODU`(`f$0` as CoroutineScope?, `f$1` as MedStat?, `f$2`, `f$3` as MutableState<*>?, `f$5` as MutableState<*>?, `f$4` as SnapshotStateMap<*, *>?, p1 as String?)
            // Here the argument is cast to non-null Long, so invoking with null throws instead of
            // reaching the handler.
            2 -> `RxActivitySectionKt$RxActivitySection$7`.`$r8$lambda$qLTCh0NrfocuIb0qr9HvXFZQ2wQ`(`f$0` as CoroutineScope?, `f$2`, `f$3` as MutableState<*>?, `f$1` as Rx?, `f$5` as SnackbarHostState?, `f$4` as Context?, p1 as Long)
            // Reads the six states in slot order 2, 3, 5, 0, 1, 4, which is exactly the
            // first-to-sixth order of the classId 3 constructor.
            3 -> LabScreensKt.`$r8$lambda$9UxKwNnUKfcAz2CUCSMzvvR_Ta0`(`f$2`, `f$3` as MutableState<*>?, `f$5` as MutableState<*>?, `f$0` as MutableState<*>?, `f$1` as MutableState<*>?, `f$4` as MutableState<*>?, p1 as Hospital?)
            4 -> RxActivitySectionKt.`$r8$lambda$ug2BkbM5NrPwlfmuXjfCBUjrcqQ`(`f$1` as String?, `f$2`, `f$0` as SnackbarHostState?, `f$3` as CoroutineScope?, `f$5` as Context?, `f$4` as MutableIntState?, p1 as String?)
            5 -> RxPhotoOrderKt.`$r8$lambda$ANTIULLpH1w050nbH3ZTscQzebw`(`f$0` as ContextScope?, `f$2`, `f$3` as MutableState<*>?, `f$1` as Context?, `f$5` as MutableState<*>?, `f$4` as MutableState<*>?, p1 as Uri?)
            else -> RxPhotoOrderKt.`$r8$lambda$Y_yFZDmvHdIbjfGOtj6swku0sLY`(`f$0` as ContextScope?, `f$2`, `f$3` as MutableState<*>?, `f$1` as PharmOrder?, `f$4` as Function0<*>?, `f$5` as MutableState<*>?, p1 as String?)
        }
    }
}
