package com.garreto.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.appointment.ChamberHubScreen
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyBizList
import com.garreto.blood.work.MyWork

/** Tab content: Chamber hub. Falls back to the "doctor" badge when no
 *  approved badge is known, and uses the "pro" business entry. */
@Composable
internal fun chamberHubContent(
    profile: Profile,
    stack: SnapshotStateList<Screen>,
    community: MutableState<CommunityMe?>,
    homeRefresh: MutableIntState,
) {
    val me = community.value
    // The "pro" entry is looked up in the list built from the current work summary.
    val biz = MyBizList.find(MyBizList.of(MyWork.summary.value), "pro", MyWork.summary.value)
    // The badge is "doctor" when there is no community profile or no approved badge. Both
    // callbacks are remembered per stack, so they keep the homeRefresh captured with that stack.
    ChamberHubScreen(
        me?.approvedBadge ?: "doctor",
        profile,
        biz,
        remember(stack) { { back(stack, homeRefresh) } },
        remember(stack) { { key: String -> stack.openWorkPage(homeRefresh, key) } },
    )
}
