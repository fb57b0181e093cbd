package com.garreto.blood.rx

/** Prescriptions together with their lab tests. */
data class RxHistory(val items: List<Rx>, val labs: List<DoctorLab>)
