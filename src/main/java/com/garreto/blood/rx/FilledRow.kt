package com.garreto.blood.rx

/** A form's test paired with its lab result. */
data class FilledRow(val formTest: String, val r: LabResult)
