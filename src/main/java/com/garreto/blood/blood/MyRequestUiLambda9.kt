/*
 * Stands in for nine different click callbacks: classId picks the action when it runs. The two
 * untyped captured values are cast to that action's parameter types at that point.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.garreto.blood.core.data.DonorResponse

/** Shared no-argument callback; [classId] selects which action runs with the two captured values. */
class MyRequestUiLambda9(val classId: Int, val first: Any?, val second: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        // Each branch casts first and second to what its target expects, so classId must be paired
        // with matching values or the cast throws. Several branches pass second before first.
        return when (this.classId) {
            0 -> {
                requestCopyText(first as String, second as DonorResponse?)
            }

            1 -> {
                campsPaneSelect(second as MutableState<Camp>, first as Camp?)
            }

            2 -> {
                emergencyCardAction(first as Context, second as EmergencyAppeal)
            }

            3 -> {
                joinLinkCopy(second as ClipboardManager, first as String)
            }

            4 -> {
                membersPaneFilter(second as MutableState<String>, first as String)
            }

            5 -> {
                membershipToggle(first as Membership, second as MutableState<Membership?>)
            }

            6 -> {
                componentChipSelect(first as String, second as (String) -> Unit)
            }

            7 -> {
                bloodBankPageAction(first as () -> Unit, second as MutableIntState)
            }

            else -> {
                // Every classId outside 0 to 7 ends up here.
                orgMemberRemove(first as String, second as OrgMember?)
            }
        }
    }

    /**
     * Example: ("abc", 3, clip) stores classId 3, first "abc" and second clip, so invoke calls
     * joinLinkCopy(clip, "abc").
     */
    constructor(s: String, classId: Int, o: Any?) : this(classId, s, o)
}
