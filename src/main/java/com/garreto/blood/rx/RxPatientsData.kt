package com.garreto.blood.rx

/** Patients together with their appointments and app patients. */
data class RxPatientsData(
    val patients: List<RxPatient>,
    val appts: List<RxAppt>,
    val appPatients: List<RxAppPatient>,
)
