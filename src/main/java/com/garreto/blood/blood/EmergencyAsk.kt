package com.garreto.blood.blood

/** An appeal that ended and is waiting for this donor's answer in the close dialogue. */
data class EmergencyAsk(val id: String, val hospitalName: String, val endedAt: Long)
