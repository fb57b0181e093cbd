package com.garreto.blood.rx

/**
 * One saved report: its results, note, time and photos.
 */
data class LabReport(
    val items: List<LabResult>,
    val note: String,
    val reportedAt: Long,
    val photoCount: Int,
    val photos: List<String>
)
