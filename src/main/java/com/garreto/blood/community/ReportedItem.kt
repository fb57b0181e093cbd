package com.garreto.blood.community

/** An open report on a community item. */
data class ReportedItem(
    val targetPath: String,   // path of the reported item
    val kind: String,
    val count: Int,
    val text: String,
    val authorName: String,
    val reportedUid: String? = null,
    val reportedRole: String? = null,
)
