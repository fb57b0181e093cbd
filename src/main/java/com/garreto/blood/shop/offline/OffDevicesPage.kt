/*
 * Groups device rows and mark rows with an owner flag and a max value.
 */
package com.garreto.blood.shop.offline

data class OffDevicesPage(val devices: List<OffDevRow>, val marks: List<OffMarkRow>, val owner: Boolean, val max: Int)
