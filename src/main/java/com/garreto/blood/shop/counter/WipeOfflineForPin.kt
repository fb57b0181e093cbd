/*
 * Passes the PIN to Offline.wipeForPin and returns its result.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.shop.offline.Offline

suspend fun wipeOfflineForPin(pin: String) = Offline.wipeForPin(pin)
