/*
 * A no-argument function object holding eight captured values, with slots f$2 to f$5 always typed
 * as state holders. It dispatches on `$r8$classId` to one of six targets in lab screen, cancel
 * dialog, medicine edit, photo order and template code. Four constructors fill slots f$0 to f$7 in
 * different orders: two fix the id at 1 or 5, and two take it from the caller. invoke casts the
 * general slots back per id, so a mismatched constructor and id ends in a failed cast.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.pharmacy.FindDrug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

class `LabScreensKt$$ExternalSyntheticLambda4` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$2`: MutableState<*>?
    @JvmField val `f$3`: MutableState<*>?
    @JvmField val `f$4`: MutableState<*>?
    @JvmField val `f$5`: MutableState<*>?
    @JvmField val `f$6`: Any?
    @JvmField val `f$7`: Any?
    @JvmField val `f$1`: Any?

    constructor(scope: CoroutineScope?, state: MutableState<*>?, state1: MutableState<*>?, state2: MutableState<*>?, function: Function4<*, *, *, *, *>?, s: String?, state3: MutableState<*>?, function1: Function0<*>?) {
        // Id 1 stores the Function4 in f$1 and state3 in f$5. invoke passes f$1 after f$4 and f$5
        // after f$6, so the cancel dialog code gets the arguments in constructor order.
        `$r8$classId` = 1
        `f$0` = scope
        `f$2` = state
        `f$3` = state1
        `f$4` = state2
        `f$1` = function
        `f$6` = s
        `f$5` = state3
        `f$7` = function1
    }

    /**
     * The id comes from the caller. Seven state holders fill f$2 to f$7 and then f$1. Ids 2 and 3
     * read this layout, casting f$0 to a FindDrug or a Function1 and passing f$1 last.
     */
    constructor(o: Any?, state: MutableState<*>?, state1: MutableState<*>?, state2: MutableState<*>?, state3: MutableState<*>?, state4: MutableState<*>?, state5: MutableState<*>?, state6: MutableState<*>?, i: Int) {
        `$r8$classId` = i
        `f$0` = o
        `f$2` = state
        `f$3` = state1
        `f$4` = state2
        `f$5` = state3
        `f$6` = state4
        `f$7` = state5
        `f$1` = state6
    }

    /**
     * The id comes from the caller; two free values lead and two trail. Id 0 reads them as a
     * ListDraft and a ListingSort, then a pair of states. Id 4 reads them as a List and a
     * ContextScope, then a PharmOrder and a Function0, and also treats f$5 as an int state.
     */
    constructor(o: Any?, o1: Any?, state: MutableState<*>?, state1: MutableState<*>?, state2: MutableState<*>?, state3: MutableState<*>?, o2: Any?, o3: Any?, i: Int) {
        `$r8$classId` = i
        `f$0` = o
        `f$1` = o1
        `f$2` = state
        `f$3` = state1
        `f$4` = state2
        `f$5` = state3
        `f$6` = o2
        `f$7` = o3
    }

    /**
     * Id 5 stores the Rx in f$1, which invoke passes fourth. RxTemplatesKt thus receives the
     * scope, two states, the Rx and the remaining four states in constructor order.
     */
    constructor(scope: ContextScope?, state: MutableState<*>?, state1: MutableState<*>?, rx: Rx?, state2: MutableState<*>?, state3: MutableState<*>?, state4: MutableState<*>?, state5: MutableState<*>?) {
        `$r8$classId` = 5
        `f$0` = scope
        `f$2` = state
        `f$3` = state1
        `f$1` = rx
        `f$4` = state2
        `f$5` = state3
        `f$6` = state4
        `f$7` = state5
    }

    override fun invoke(): Any? {
        // Id 5 and any id outside 0 to 4 reach RxTemplatesKt, whose casts fail unless the captured
        // values have the types it expects.
        return when (`$r8$classId`) {
            0 -> LabScreensKt.`$r8$lambda$DAAlKnZS67Smq9as9tuwYgwoR3o`(`f$0` as ListDraft?, `f$1` as ListingSort?, `f$2`, `f$3`, `f$4`, `f$5`, `f$6` as MutableState<*>?, `f$7` as MutableState<*>?)
            1 -> `RxCancelKt$RxCancelDialog$4`.`$r8$lambda$MiKj7WXbhUewWW_93FrzqpJvF3Q`(`f$0` as CoroutineScope?, `f$2`, `f$3`, `f$4`, `f$1` as Function4<*, *, *, *, *>?, `f$6` as String?, `f$5`, `f$7` as Function0<*>?)
            2 -> `RxEditorKt$MedEditDialog$2$1$1$3`.`$r8$lambda$3sZQ65pH3lrQBgcOEN0TsWo6TK8`(`f$0` as FindDrug?, `f$2`, `f$3`, `f$4`, `f$5`, `f$6` as MutableState<*>?, `f$7` as MutableState<*>?, `f$1` as MutableState<*>?)
            3 -> `RxEditorKt$MedEditDialog$3`.`$r8$lambda$RLBjOD2EwE_WSzLX2IFIbX0z5m8`(`f$0` as Function1<*, *>?, `f$2`, `f$3`, `f$4`, `f$5`, `f$6` as MutableState<*>?, `f$7` as MutableState<*>?, `f$1` as MutableState<*>?)
            4 -> RxPhotoOrderKt.`$r8$lambda$wV4QMdqD5Yg820CVoPNgGOJeKJk`(`f$0` as List<*>?, `f$1` as ContextScope?, `f$2`, `f$3`, `f$4`, `f$5` as MutableIntState?, `f$6` as PharmOrder?, `f$7` as Function0<*>?)
            else -> RxTemplatesKt.`$r8$lambda$nwjuKtG_R4b8ynFxRDyJk_2sjec`(`f$0` as ContextScope?, `f$2`, `f$3`, `f$1` as Rx?, `f$4`, `f$5`, `f$6` as MutableState<*>?, `f$7` as MutableState<*>?)
        }
    }
}
