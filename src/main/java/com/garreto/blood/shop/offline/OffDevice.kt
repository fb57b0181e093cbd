/*
 * Immutable value holding a device id, series and secret; equality compares all three.
 */
package com.garreto.blood.shop.offline

data class OffDevice(val deviceId: String, val series: String, val secret: String)
