/*
 * Holds a low and a high bound per code and key, either of which may be null.
 */
package com.garreto.blood.lab

data class RangeSet(val code: String, val key: String, val low: Double?, val high: Double?, val gender: String = "", val unit: String = "")
