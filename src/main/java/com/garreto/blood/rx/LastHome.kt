package com.garreto.blood.rx

/** Last-known home address and phone. */
data class LastHome(val address: String, val phone: String)
