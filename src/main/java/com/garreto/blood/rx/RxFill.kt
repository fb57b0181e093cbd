/*
 * Value holder whose unset numbers default to null, and text to empty.
 */
package com.garreto.blood.rx

data class RxFill(
    val age: Int? = null,
    val gender: String = "",
    val chamberIndex: Int? = null,
    val allergy: String = "",
    val pregnant: Boolean = false
)
