package com.garreto.blood.invoice

/** One returned line inside an InvReturn. */
data class InvReturnLine(val i: Int, val name: String, val qty: Double, val amount: Double)
