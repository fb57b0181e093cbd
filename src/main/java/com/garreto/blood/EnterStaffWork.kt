package com.garreto.blood

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffKeys
import com.garreto.blood.work.StaffSession

// Enters the staff session for the shop shown under 我的业务 and replaces that
// page with its staff-work page, as long as it is still on top of the stack.
internal suspend fun enterStaffWork(current: Screen, stack: SnapshotStateList<Screen>) {
    val mb = current as Screen.MyBusiness
    val membership = StaffKeys.shopMembership(
        MyWork.summary.value, mb.kind, mb.shopId)
    if (membership == null) {
        // No staff membership: only select the shop, if one is given.
        mb.shopId?.let { MyWork.selectShop(mb.kind, it) }
        return
    }
    // If another page was pushed or this one popped meanwhile, nothing happens, so that newer page
    // is never overwritten.
    if (stack.lastOrNull() == current) {
        StaffSession.enter(membership)
        // Replaced in place, so the 我的业务 entry leaves the stack.
        stack[stack.lastIndex] = Screen.StaffWork(membership.kind, membership.bizId)
    }
}
