package com.garreto.blood.rx

/** One tracked lab result: its value, its flag and when it was recorded. */
data class LabHist(
    val result: String,
    val flag: String,
    val at: Long,
)
