/*
 * Groups a minute count, note text, Long at value and status string, all of them required and
 * non-null.
 */
package com.garreto.blood.doctor.appointment

data class LateInfo(val min: Int, val note: String, val at: Long, val status: String)
