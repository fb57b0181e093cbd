/*
 * Pairs one destination with its whole-taka fare as a chart row.
 */
package com.garreto.blood.ambulance

data class FareRow(val dest: Dest, val amount: Int)
