package com.garreto.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.StaffWorkScreen

// Staff-work stack entry: shows the work screen for the entered business.
internal class StaffWorkPage(
    private val current: Screen,
    private val pr: Profile?,
    private val stack: SnapshotStateList<Screen>,
    private val homeRefresh: MutableIntState,
) {
    @Composable operator fun invoke() {
        // The cast throws ClassCastException unless this entry is Screen.StaffWork, so build this
        // page only for such entries; kind and bizId come from that entry.
        val c = current as Screen.StaffWork
        StaffWorkScreen(
            kind = c.kind, bizId = c.bizId, pr = pr,
            onBack = { back(stack, homeRefresh) },
            // Open the work page of the tapped business.
            onOpenOther = { target -> stack.openWorkPage(homeRefresh, target.key) },
            // Switch to main tab 4.
            onGoMyShops = { stack.openMainTab(homeRefresh, 4) },
        )
    }
}
