/*
 * Holds the arguments for either a staff-member row or a close-ask dialog and, when called with a
 * Composer and an Int, forwards them to StaffPageKt.staffMemberRow or
 * ChamberNoticeKt.closeAskDialog. Each constructor fixes classId, so the constructor used decides
 * which call is made. subject, detail and callback hold differently typed values depending on that
 * choice.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

class StaffPageKtExternalSyntheticLambda0 : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies invoke() runs.
    @JvmField val classId: Int
    @JvmField val subject: Any?
    @JvmField val detail: Any?
    @JvmField val flag: Boolean
    @JvmField val text: String
    @JvmField val action: Function0<*>
    @JvmField val callback: Function<*>
    @JvmField val changed: Int

    /**
     * Sets classId to 0, with the StaffMember in subject and the list in detail.
     */
    constructor(member: StaffMember, items: List<*>, flag: Boolean, text: String, action: Function0<*>, callback: Function1<*, *>, changed: Int) {
        this.classId = 0
        this.subject = member
        this.detail = items
        this.flag = flag
        this.text = text
        this.action = action
        this.callback = callback
        this.changed = changed
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            // p1 must be a Composer and p2 an Int, or the casts throw ClassCastException.
            0 -> return StaffPageKt.staffMemberRow(subject as StaffMember, detail as List<*>, flag, text, action, callback as Function1<*, *>, changed, p1 as Composer, p2 as Int)
            else -> return ChamberNoticeKt.closeAskDialog(text, subject as CloseAsk, flag, detail as String, action, callback as Function0<*>, changed, p1 as Composer, p2 as Int)
        }
    }

    /**
     * Sets classId to 1, with the CloseAsk in subject and a second String in detail, matching the
     * casts in the else branch.
     */
    constructor(text: String, closeAsk: CloseAsk, flag: Boolean, otherText: String, action: Function0<*>, callback: Function0<*>, changed: Int) {
        this.classId = 1
        this.text = text
        this.subject = closeAsk
        this.flag = flag
        this.detail = otherText
        this.action = action
        this.callback = callback
        this.changed = changed
    }
}
