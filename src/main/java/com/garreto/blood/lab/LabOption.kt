/*
 * Plain data describing one lab as a choice; have, subtotal, discountPct, estimate and homeFee may
 * be null, the rest always present.
 */
package com.garreto.blood.lab

import com.garreto.blood.rx.Lab

data class LabOption(
    val lab: Lab,
    val suggested: Boolean,
    val priced: Boolean,
    val have: Int?,
    val total: Int,
    val missing: List<String>,
    val subtotal: Int?,
    val discountPct: Int?,
    val estimate: Int?,
    val homeFee: Int?,
    val tat: String,
)
