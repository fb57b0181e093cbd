package com.garreto.blood.shop.offline

/**
 * ข้อผิดพลาด "ต้องอนุมัติ" (needs_approval)
 */
class OffNeeds(
    /** % ส่วนลด */
    val pct: Int?,
    val tick: String?,
    val canKeep: Boolean,
    message: String,
    val share: Double? = null,
) : OffError(CODE, message) { companion object { const val CODE = "needs_approval" } }
