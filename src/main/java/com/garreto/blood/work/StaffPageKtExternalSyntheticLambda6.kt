// ContextScope is internal to kotlinx.coroutines but is part of this class's signatures.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.garreto.blood.work

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.HomeBookProKt
import com.garreto.blood.doctor.HomeBooking
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.rx.Lab
import com.garreto.blood.work.info.ReviewsPartKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

/**
 * Zero-argument callable carrying a coroutine scope, four MutableStates and four loosely typed
 * values, which it passes to a save or delete action for staff, home bookings, lab setup or
 * reviews. The four value fields change meaning with classId. Each branch casts them to the types
 * its constructor call stored.
 */
class StaffPageKtExternalSyntheticLambda6 : Function0<Any?> {
    // Selects which of the merged lambda bodies invoke() runs.
    @JvmField val classId: Int
    /**
     * Branches 0 to 3 cast this to ContextScope. Only the reviewsPartDelete branch accepts any
     * CoroutineScope, which is what the first constructor stores.
     */
    @JvmField val scope: CoroutineScope
    @JvmField val firstState: MutableState<*>
    @JvmField val secondState: MutableState<*>
    @JvmField val firstValue: Any?
    @JvmField val secondValue: Any?
    @JvmField val thirdValue: Any?
    @JvmField val thirdState: MutableState<*>
    @JvmField val fourthState: MutableState<*>
    @JvmField val fourthValue: Any?

    constructor(scope: CoroutineScope, firstState: MutableState<*>, secondState: MutableState<*>, text: String, otherText: String, ratedComment: RatedComment, thirdState: MutableState<*>, fourthState: MutableState<*>, context: Context) {
        // This constructor always selects the review-delete branch. It maps the two texts, the
        // RatedComment and the Context onto firstValue through fourthValue.
        this.classId = 4
        this.scope = scope
        this.firstState = firstState
        this.secondState = secondState
        this.firstValue = text
        this.secondValue = otherText
        this.thirdValue = ratedComment
        this.thirdState = thirdState
        this.fourthState = fourthState
        this.fourthValue = context
    }

    override fun invoke(): Any? {
        when (classId) {
            // Branch 0 expects Strings in firstValue and secondValue, a StaffMember in thirdValue
            // and a List in fourthValue. A mismatch throws when invoked, not when the object is
            // built.
            0 -> return StaffPageKt.staffPageSave(scope as ContextScope, firstState, firstValue as String, secondValue as String, thirdValue as StaffMember, fourthValue as List<*>, secondState, thirdState, fourthState)
            1 -> return HomeBookProKt.homeBookProSave(scope as ContextScope, firstState, secondState, thirdState, fourthState, firstValue as HomeBooking, secondValue as Context, thirdValue as Function2<*, *, *>, fourthValue as MutableState<*>)
            2 -> return LabSetupPartsKt.labSetupSave(scope as ContextScope, firstState, secondState, thirdState, fourthState, firstValue as MutableState<*>, secondValue as MutableState<*>, thirdValue as Lab, fourthValue as Function0<*>)
            // thirdValue may be null here because it is cast to Int?. The non-null casts in the
            // other branches throw on null.
            3 -> return ReviewsPartKt.reviewsPartSave(scope as ContextScope, firstState, firstValue as String, secondValue as String, thirdValue as Int?, fourthValue as String, secondState, thirdState, fourthState)
            else -> return ReviewsPartKt.reviewsPartDelete(scope, firstState, secondState, firstValue as String, secondValue as String, thirdValue as RatedComment, thirdState, fourthState, fourthValue as Context)
        }
    }

    /**
     * Generic form that takes the four states before the four values. classId is passed through
     * unchecked, so the caller must pair it with values of the types that branch casts to.
     */
    constructor(contextScope: ContextScope, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, fourthState: MutableState<*>, firstValue: Any?, secondValue: Any?, thirdValue: Any?, fourthValue: Any?, classId: Int) {
        this.classId = classId
        this.scope = contextScope
        this.firstState = firstState
        this.secondState = secondState
        this.thirdState = thirdState
        this.fourthState = fourthState
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.thirdValue = thirdValue
        this.fourthValue = fourthValue
    }

    /**
     * Fills the same fields as the previous constructor, but takes two Strings first and three
     * states last. This is the order in which the staff-save and review-save branches pass their
     * arguments.
     */
    constructor(contextScope: ContextScope, firstState: MutableState<*>, text: String, otherText: String, thirdValue: Any?, fourthValue: Any?, secondState: MutableState<*>, thirdState: MutableState<*>, fourthState: MutableState<*>, classId: Int) {
        this.classId = classId
        this.scope = contextScope
        this.firstState = firstState
        this.firstValue = text
        this.secondValue = otherText
        this.thirdValue = thirdValue
        this.fourthValue = fourthValue
        this.secondState = secondState
        this.thirdState = thirdState
        this.fourthState = fourthState
    }
}
