/*
 * Plain data record in which lastDay and lastKg may be null, unlike the other fields.
 */
package com.garreto.blood.health

data class WeightSharer(
    val name: String,
    val sharedAt: Long,
    val n: Int,
    val lastDay: Long?,
    val lastKg: Double?,
    val appointmentId: String,
)
