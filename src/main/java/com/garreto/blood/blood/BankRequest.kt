package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest

/** A request aimed at a bank, with the bank's recorded reply if it answered. */
data class BankRequest(
    val r: BloodRequest,
    val km: Double?,
    val answered: String?,
    val stock: String? = null,
    val answeredAt: Long = 0,
    val open: Boolean = true
)
