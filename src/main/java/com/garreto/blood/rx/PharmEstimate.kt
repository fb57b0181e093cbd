package com.garreto.blood.rx

/** A rough total for the whole prescription at one pharmacy. */
data class PharmEstimate(val total: Int, val priced: Int, val of: Int)
