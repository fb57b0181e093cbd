package com.garreto.blood.lab

/** A lab's own reference range for one parameter. */
data class OwnRange(val code: String, val key: String, val gender: String, val low: Double?, val high: Double?, val unit: String)
