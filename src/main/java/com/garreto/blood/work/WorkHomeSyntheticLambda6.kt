/*
 * Turns two captured values into a no-argument click function. invoke casts subject and related to
 * the types that the handler chosen by classId expects, then calls it. classId is passed straight
 * to the constructor, so a mismatch with the captured types fails only when the click fires.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.shop.offline.OffDevRow
import kotlinx.coroutines.CoroutineScope

// classId selects which click handler this instance stands for.
class WorkHomeSyntheticLambda6(
    val classId: Int,
    val subject: Any?,
    val related: Any?
) : () -> Any? {
    override fun invoke(): Any? {
        // Every classId from 7 upward falls to onChamberDayClick.
        return when (classId) {
            0 -> onMeAction(subject as CoroutineScope, related as CommunityMe)
            1 -> BizSectionsScreenBizSectionsScreenList1.onPartClick(
                subject as (Set<BizSection>) -> Unit,
                related as SectionPart
            )
            2 -> StaffDeskPinShopDevicesSection4.onDeviceClick(
                subject as OffDevRow,
                related as MutableState<*>
            )
            3 -> StaffInvitesStaffInvitesSection4.onInviteClick(
                subject as StaffMembership,
                related as MutableState<*>
            )
            // Unlike the other branches, this one passes related first and subject second.
            4 -> StaffPageStaffMoveDialog1.onOptionClick(related as MutableState<*>, subject as String)
            5 -> WorkHomePauseDialog2.onClick(
                subject as () -> Unit,
                related as MutableState<*>
            )
            // Here related is a nullable Long handed to the callback, not a MutableState.
            6->WorkHomePauseDialog4.onClick(subject as (Long?) -> Unit, related as Long?)
            else -> onChamberDayClick(subject as WorkUnit, related as MutableState<*>)
        }
    }
}
