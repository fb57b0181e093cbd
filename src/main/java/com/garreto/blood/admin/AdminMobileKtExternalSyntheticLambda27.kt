/*
 * Keeps two untyped captured values and runs one of three one-argument bodies. Each body casts the
 * fields to its own types, so the id and the stored values must agree.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.garreto.blood.core.data.District

// Shared one-argument lambda; $r8$classId selects which body runs and how the fields are read.
class AdminMobileKtExternalSyntheticLambda27(
    i: Int,
    o: Any,
    o1: Any
) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Any = o
    @JvmField val `f$1`: Any = o1

    /**
     * Fixes id 2 and stores the state in f$0 and the list in f$1, swapped from parameter order;
     * body 2 reads them back as list then state.
     */
    constructor(list: List<*>, state: MutableState<*>) : this(2, state, list)

    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> `$r8$lambda$GbchXQC0whDZ_yc8FT8cSIdCArY`(`f$0` as MutableState<*>, `f$1` as MutableState<*>, obj as District)
            // Body 1 needs a SnapshotStateMap in f$0 and text in f$1, plus the incoming text.
            1 -> `AdminMobileKt$EmergencyCreateSheet$2$1$4`.`$r8$lambda$699twtH_ltSVZt_zLcVpMDE_cM4`(
                `f$0` as SnapshotStateMap<*, *>, `f$1` as String, obj as String
            )
            else -> `$r8$lambda$iJBym7otQHL8ln_B8TwclCkvkfs`(`f$1` as List<*>, `f$0` as MutableState<*>, obj as LazyListScope)
        }
    }
}
