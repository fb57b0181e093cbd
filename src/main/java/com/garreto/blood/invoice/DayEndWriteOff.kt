package com.garreto.blood.invoice

/** Write-off row saved in a day-end result: an item written off
 *  with its qty, loss and reason. */
data class DayEndWriteOff(
    val name: String, val qty: Double, val loss: Double, val reason: String,
    val note: String = ""
)
