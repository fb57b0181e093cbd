package com.garreto.blood.rx

/** One test's entry template: its code, name and parameters. */
data class LabForm(
    val test: String,
    val code: String?,
    val name: String,
    val params: List<LabParam>,
)
