/*
 * Captures one MutableState and, when invoked, passes it to one of thirty update, reset, toggle or
 * dismiss handlers picked by classId. Handlers for many screens share this one wrapper type, so
 * the id alone decides which screen's logic runs.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState

/** Shared callback over a captured [MutableState]; [classId] selects the action. */
class BizHeaderKtExternalSyntheticLambda7(
    classId: Int,
    state: MutableState<*>,
) : Function0<Any?> {
    @JvmField
    val classId: Int = classId

    /**
     * Typed MutableState<*>, so the value type is not known here and is left to the handler that
     * receives it.
     */
    @JvmField
    val state: MutableState<*> = state

    override fun invoke(): Any? {
        // Ids 0 through 28 map one to one. Any id outside that range, including negatives, goes to
        // updateWorkQueuesState, so an unexpected id does not throw.
        return when (classId) {
            0 -> toggleHeaderState(state)
            1 -> ContactHubScreen.updateState(state)
            2 -> ContactHubScreenActions.updateState(state)
            3 -> ShopCloseCard.updateState(state)
            4 -> DeskPinCard.updateState(state)
            5 -> ShopDevicesSection.updateState(state)
            6 -> StaffInvitesSection.updateState(state)
            7 -> StaffFormDialog.updateState(state)
            8 -> StaffPage.updateState(state)
            9 -> WorkFrameBody.updateState(state)
            10 -> WorkFrameBody.resetState(state)
            11 -> WorkFrameBodyInner.updateState(state)
            12 -> PauseDialog.updateState(state)
            13 -> resetHeaderState(state)
            14 -> updateDayControlState(state)
            15 -> updateNoticeState(state)
            16 -> resetNoticeState(state)
            17 -> toggleNoticeState(state)
            18 -> dismissNoticeState(state)
            19 -> updateContactHubState(state)
            20 -> updateDeskPinState(state)
            21 -> resetDeskPinState(state)
            22 -> toggleDeskPinState(state)
            23 -> updateInvitesState(state)
            24 -> updateStaffPageState(state)
            25 -> resetStaffPageState(state)
            26 -> toggleStaffPageState(state)
            27 -> dismissStaffPageState(state)
            28 -> updateWorkHomeState(state)
            else -> updateWorkQueuesState(state)
        }
    }
}
