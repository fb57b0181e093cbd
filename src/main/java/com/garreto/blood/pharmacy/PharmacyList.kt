package com.garreto.blood.pharmacy

import com.garreto.blood.rx.LastHome

/** A list of pharmacies, with the last home and whether an area still has to be picked. */
data class PharmacyList(
    val items: List<Pharmacy>,
    val lastHome: LastHome?,
    val needArea: Boolean = false,
)
