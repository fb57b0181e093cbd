/*
 * Zero-argument callable holding a subject, a MutableState and a related value, which it forwards
 * to a staff edit, a business-title selection or a staff-form selection. subject and related carry
 * different types for each classId. The casts in invoke only succeed if the constructor stored the
 * types that branch expects.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState

class StaffPageKtExternalSyntheticLambda16 : Function0<Any?> {
    // Selects which of the merged lambda bodies invoke() runs.
    @JvmField val classId: Int
    @JvmField val subject: Any?
    @JvmField val state: MutableState<*>
    @JvmField val related: Any?

    constructor(subject: Any?, state: MutableState<*>, otherState: MutableState<*>, classId: Int) {
        // Unlike the second constructor, this one takes classId from the caller. related receives
        // otherState, which branches 0 and 2 cast to MutableState.
        this.classId = classId
        this.subject = subject
        this.state = state
        this.related = otherState
    }

    override fun invoke(): Any? {
        when (classId) {
            0 -> return StaffPageKt.staffMemberEdit(subject as StaffMember, state, related as MutableState<*>)
            1 -> return `BizHeaderKt$BizHeadTitle$1$3$1$4`.bizHeadTitleSelect(subject as Function1<*, *>, related as MyBiz, state)
            else -> return `StaffPageKt$StaffFormDialog$1`.staffFormDialogSelect(subject as StaffSet, state, related as MutableState<*>)
        }
    }

    /**
     * Sets classId to 1, with the handler in subject and the MyBiz in related, which is how branch
     * 1 casts them.
     */
    constructor(onSelect: Function1<*, *>, biz: MyBiz, state: MutableState<*>) {
        this.classId = 1
        this.subject = onSelect
        this.related = biz
        this.state = state
    }
}
