package com.garreto.blood.blood

// sai do vínculo escolhido
private suspend fun leaveMembership(membership: Membership) {
    // Only the orgId is passed; no other Membership field is used here.
    OrgApi.leave(membership.orgId)
}
