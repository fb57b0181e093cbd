/*
 * Two-argument callable that stores a staff form's title, member, flag, text, action and callback.
 * Called with a Composer and an Int, it renders StaffPageKt.staffFormPanel for classId 0 or
 * staffFormDialogPanel for any other value.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

// classId selects which of the merged lambda bodies invoke() runs.
class StaffPageKtExternalSyntheticLambda23(
    @JvmField val title: String,
    @JvmField val member: StaffMember,
    @JvmField val flag: Boolean,
    @JvmField val text: String,
    @JvmField val action: Function0<*>,
    @JvmField val callback: Function1<*, *>,
    @JvmField val changed: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int = classId

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            // p1 and p2 are cast to Composer and Int, so arguments of any other type throw
            // ClassCastException.
            0 -> return StaffPageKt.staffFormPanel(title, member, flag, text, action, callback, changed, p1 as Composer, p2 as Int)
            else -> return StaffPageKt.staffFormDialogPanel(title, member, flag, text, action, callback, changed, p1 as Composer, p2 as Int)
        }
    }
}
