package com.garreto.blood.lab

// a priced test inside a snapshot, with its turnaround time
data class SnapItem(
    val test: String,
    val name: String,
    val price: Int,
    val tat: String)
