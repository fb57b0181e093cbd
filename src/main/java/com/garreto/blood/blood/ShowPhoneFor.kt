package com.garreto.blood.blood

// define se o telefone fica visível na organização do vínculo
private suspend fun showPhoneFor(membership: Membership, show: Boolean) {
    // Sends only this membership's orgId with show as given.
    OrgApi.showPhone(membership.orgId, show)
}
