/*
 * A label and value pair, marked strong only when asked.
 */
package com.garreto.blood.shop.print

data class TRow(val label: String, val value: String, val strong: Boolean = false)
