package com.garreto.blood.doctor.packages

/** Package sales with running, ended and ending-soon counts. */
internal data class PkgList(
    val items: List<PkgSale>,
    val running: Int,
    val ended: Int,
    val endingSoon: Int,
)
