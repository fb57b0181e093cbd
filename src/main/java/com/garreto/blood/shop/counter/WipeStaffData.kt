/*
 * Passes the PIN to Staff.wipeData and returns its result.
 */
package com.garreto.blood.shop.counter

suspend fun wipeStaffData(pin: String) = Staff.wipeData(pin)
