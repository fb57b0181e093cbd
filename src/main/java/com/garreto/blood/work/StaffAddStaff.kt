package com.garreto.blood.work

// إضافة الموظف.
suspend fun addStaff(kind: String, bizId: String, f: StaffDraft, perms: List<String>?, pct: Int?) =
    StaffApi.add(kind, bizId, f.email, f.set, perms, pct)
