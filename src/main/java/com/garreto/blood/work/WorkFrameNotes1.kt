package com.garreto.blood.work

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Notes panel; drawn only once both the business and its notes model are there
@Composable
internal fun WorkFrameNotes1(
    biz: MyBiz?,
    noteModel: BizNotesModel?,
    noteGo: (String) -> Unit,
    vm: WorkViewModel,
    onRefresh: () -> Unit,
    mod: Modifier,
) {
    // An early return from either null draws nothing.
    BizNotes(biz ?: return, noteModel ?: return, noteGo, { vm.afterChange(); onRefresh() }, mod)
}
