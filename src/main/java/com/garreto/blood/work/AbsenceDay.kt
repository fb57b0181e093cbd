/*
 * Holds one chamber and date with a patient count and a stopped flag.
 */
package com.garreto.blood.work

data class AbsenceDay(val chamberKey: String, val date: String, val patients: Int, val stopped: Boolean)
