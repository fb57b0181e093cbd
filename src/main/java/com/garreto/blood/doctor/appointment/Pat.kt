/*
 * Holds one patient entry: name, a count, a Long named last, and phone.
 */
package com.garreto.blood.doctor.appointment

data class Pat(val name: String, val count: Int, val last: Long, val phone: String)
