package com.garreto.blood.work

// النقل لسيارة.
suspend fun moveStaff(m: StaffMember, carId: String) = StaffApi.move(m.id, carId)
