/*
 * Pairs a problem text with an optional part, which stays null when the caller omits it.
 */
package com.garreto.blood.doctor.appointment

data class FormProblem(val text: String, val part: String? = null)
