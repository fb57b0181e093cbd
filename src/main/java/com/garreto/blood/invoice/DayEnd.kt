/*
 * A data class bundling four Int counts with a free-text note.
 */
package com.garreto.blood.invoice

data class DayEnd(val voids: Int, val bigDiscounts: Int, val writeOffs: Int,
                  val belowPrice: Int, val note: String)
