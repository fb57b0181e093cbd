package com.garreto.blood.doctor.packages

// One row in the attach-to-bookings picker. Either appointmentId or walkinId is set.
// text is the pre-formatted label.
data class AttachRow(val appointmentId: String?, val walkinId: String?, val text: String)
