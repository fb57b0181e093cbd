package com.garreto.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.MyBusinessScreen

// "我的业务" stack entry: lists the businesses of one kind, optionally for a
// given shop.
internal class MyBusinessPage(
    private val current: Screen,
    private val pr: Profile?,
    private val stack: SnapshotStateList<Screen>,
    private val homeRefresh: MutableIntState,
) {
    @Composable operator fun invoke() {
        // The cast throws ClassCastException unless this entry is Screen.MyBusiness; build this
        // page only for such entries.
        val mb = current as Screen.MyBusiness
        MyBusinessScreen(
            kind = mb.kind, pr = pr,
            onBack = { back(stack, homeRefresh) },
            // Open the work page of the chosen business.
            onGo = { b -> stack.openWorkPage(homeRefresh, b.key) },
            shopId = mb.shopId,
        )
    }
}
