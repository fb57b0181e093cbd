package com.garreto.blood.work

// حفظ تعديل الموظف.
suspend fun updateStaff(who: StaffMember, f: StaffDraft, perms: List<String>?, pct: Int?) =
    StaffApi.update(who.id, f.set, perms, pct)
