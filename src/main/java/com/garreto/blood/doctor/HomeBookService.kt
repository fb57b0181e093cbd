package com.garreto.blood.doctor

/** A specific home-care service with an optional fee. */
data class HomeBookService(val service: String, val name: String, val fee: Double?)
