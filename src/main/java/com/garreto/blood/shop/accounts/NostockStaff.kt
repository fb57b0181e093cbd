/*
 * Immutable record pairing a staff value and device id with sale and line counts and a net amount.
 */
package com.garreto.blood.shop.accounts

data class NostockStaff(val staff: String, val deviceId: String, val sales: Int, val lines: Int, val net: Double)
