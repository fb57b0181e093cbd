/*
 * Packs two one-argument callbacks into one class. classId decides whether the argument is a Long
 * handed to a ProfileKt target, or a LazyListScope handed to a care-screen target along with three
 * states.
 */
package com.garreto.blood.account

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile

class ProfileLambda7 private constructor(
    val classId: Int,
    val arg0: Any?, // 0 -> Function1<Long, Unit>, 1 -> MutableState<Boolean>
    val arg1: Any?, // 0 -> Profile, 1 -> MutableState<Boolean>
    val state: MutableState<*>,
) : Function1<Any?, Any?> {

    constructor(
        onReset: (Long) -> Unit,
        profile: Profile,
        editing: MutableState<Boolean>,
    ) : this(0, onReset, profile, editing)

    /**
     * Variant 1 reorders its arguments: showAll is kept as state, showArchived as arg0 and
     * showForm as arg1, matching the order the LazyListScope branch passes them.
     */
    constructor(
        showAll: MutableState<String?>,
        showArchived: MutableState<Boolean>,
        showForm: MutableState<Boolean>,
    ) : this(1, showArchived, showForm, showAll)

    override fun invoke(p1: Any?): Any {
        return when (classId) {
            // The casts throw if variant 0 gets something other than a Long or variant 1 gets
            // something other than a LazyListScope.
            0 -> ProfileKt.`$r8$lambda$09lus_aRXKdgXtr_ohyYNQVjJl0`((arg0 as Function1<Long, Unit>), (arg1 as Profile), state, p1 as Long)
            else -> `CareAccessKt$CareAmbulanceScreen$3`.`$r8$lambda$K7ajXJbOumdv_ln9AWChvFhlweY`(state, (arg0 as MutableState<*>), (arg1 as MutableState<*>), p1 as LazyListScope)
        }
    }
}
