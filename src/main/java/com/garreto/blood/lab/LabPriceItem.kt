package com.garreto.blood.lab

/**
 * Lab 가격 목록의 항목 하나.
 */
data class LabPriceItem(
    val code: String?,
    val name: String,
    val price: Int,
    val tat: String,
    val on: Boolean,
    val hidden: Boolean = false
)
