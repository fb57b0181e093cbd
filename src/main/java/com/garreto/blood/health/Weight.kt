package com.garreto.blood.health

// 体重记录：day 为记录日期，kg 为公斤数；byCaregiver=true 表示由照护者代录；at 为记录时间。
data class Weight(
    val id: String,
    val day: Long,
    val kg: Double,
    val byCaregiver: Boolean = false,
    val at: Long = 0L
)
