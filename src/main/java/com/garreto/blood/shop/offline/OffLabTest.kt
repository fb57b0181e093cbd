/*
 * Describes one lab test with its id, name, price and optional code.
 */
package com.garreto.blood.shop.offline

data class OffLabTest(val id: String, val name: String, val price: Double, val code: String = "")
