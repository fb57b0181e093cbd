/*
 * Immutable record bundling five required lists and a nullable Long; the last three fields default
 * to empty or null, so callers can omit them.
 */
package com.garreto.blood.rx

data class RxActivity(
    val meds: List<MedStat>,
    val dispensed: List<Dispensing>,
    val orders: List<RxOrder>,
    val labOrders: List<LabOrder>,
    val reviews: List<RxReview>,
    val nextOpen: Long?,
    val opens: List<CodeOpen> = emptyList(),
    val codeChangedAt: Long? = null,
    val lastHome: LastHome? = null,
)
