package com.garreto.blood.rx

/** One sent version of a structured lab report: who sent it, why, the results and photos,
 *  and whether that send left items [pending]. */
data class LabVersion(
    val version: Int,
    val sentAt: Long?,
    val replacedAt: Long,
    val byName: String,
    val reason: String,
    val note: String,
    val partial: Boolean,
    val pending: List<String>,
    val items: List<LabResult>,
    val photos: List<String>,
)
