package com.garreto.blood.blood

/**
 * A blood-donation camp held by a bank.
 */
data class Camp(
    val id: String,
    val bankId: String,
    val bankName: String,
    val bankKind: String,
    val day: Long,
    val start: String,
    val end: String,
    val place: String,
    val district: String,
    val upazilaId: Int?,
    val groups: List<String>,
    val note: String,
    val status: String,
    val goingCount: Int = 0,
    val donatedCount: Int? = null,
    val toldCount: Int = 0,
    // Distance in km, null when unknown.
    val km: Double? = null,
    val going: Boolean = false,
)
