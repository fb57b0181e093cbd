package com.garreto.blood.work

// حذف الموظف.
suspend fun removeStaff(m: StaffMember) = StaffApi.remove(m.id)
