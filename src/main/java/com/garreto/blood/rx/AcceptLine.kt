package com.garreto.blood.rx

/** 受單逐品項明細 */
data class AcceptLine(val i: Int, val name: String, val qty: Double, val price: Double, val itemId: String = "")
