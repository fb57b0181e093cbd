package com.garreto.blood.blood

/** One blood-group line of an appeal, with how many donors it needs and how many are coming. */
data class EmergencyGroup(val group: String, val need: Int, val coming: Int, val full: Boolean)
