/*
 * Pairs one captured value with the argument of a single-argument call. It forwards both to one of
 * four functions chosen by classId.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.garreto.blood.doctor.Upazila

/** Single-argument lambda selected by [classId], capturing one value. */
class QueueViewKtExternalSyntheticLambda39(
    @JvmField val captured: Any?,
    @JvmField val classId: Int,
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when (classId) {
            // For ids 0 to 2 the captured value must be a String. The argument is then a
            // SemanticsPropertyReceiver, an Upazila or a String respectively.
            0 -> QueueViewKt.`$r8$lambda$ykypbke_WXeUxSQLfo4hPI31cf4`(captured as String, o as SemanticsPropertyReceiver)
            1 -> ChamberEditScreenKt.`$r8$lambda$XH0FyiMZwJbX7fUQqb6FOevLjUM`(captured as String, o as Upazila)
            // Any other id reverses the roles: the argument must be an Int and the captured value
            // a MutableIntState, and the Int is passed first.
            2 -> ProviderListKt.`$r8$lambda$1mMnE8lUC_JDjtX2LqF8onL20fY`(captured as String, o as String)
            else -> AppointmentKt.`$r8$lambda$G_DqtgiPr4AHrdvupnDbq5WR2zg`(o as Int, captured as MutableIntState)
        }
    }
}
