package com.garreto.blood.shop.print

/** A paired Bluetooth device as the printer list shows it. */
data class BtDevice(val address: String, val name: String, val likelyPrinter: Boolean)
