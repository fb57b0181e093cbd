package com.garreto.blood.doctor.packages

/** Package sales with running, ended and ending-soon counts. */
data class PkgList(
    val items: List<PkgSale>,
    val running: Int,
    val ended: Int,
    val endingSoon: Int,
)
