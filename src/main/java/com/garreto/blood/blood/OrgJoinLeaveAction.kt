package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

internal suspend fun OrgJoinLeaveAction(preview: OrgPreview, previewState: MutableState<OrgPreview?>) {
    // If leave throws, the copy is skipped and previewState stays unchanged.
    OrgApi.leave(preview.orgId)
    // After leaving, the preview no longer carries the user's membership.
    previewState.value = preview.copy(mine = null)
}
