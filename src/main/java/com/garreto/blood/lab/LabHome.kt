/*
 * Plain data for a home visit request; only fee is nullable.
 */
package com.garreto.blood.lab

data class LabHome(
    val status: String, val date: Long, val slot: String, val note: String,
    val fee: Int?, val visitDate: Long, val time: String, val confirmNote: String, val declineNote: String,
    val address: String, val phone: String,
)
