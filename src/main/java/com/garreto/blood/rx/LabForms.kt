package com.garreto.blood.rx

/** Entry templates together with the patient's gender and whether they are a child. */
data class LabForms(
    val forms: List<LabForm>,
    val gender: String = "",
    val child: Boolean = false,
)
