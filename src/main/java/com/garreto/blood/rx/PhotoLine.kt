/*
 * Holds one order line: a medicine name with its quantity and price.
 */
package com.garreto.blood.rx

data class PhotoLine(
    val name : String,
    val qty  : Double,
    val price: Double,
)
