package com.garreto.blood.pharmacy

/** One "dhundho" request for a drug. */
data class FindRequest(
    val id: String,
    val drug: FindDrug,
    val area: String,
    val km: Double?,
    val answer: String?,
    val createdAt: Long,
    // What was asked for.
    val qty: Int? = null,
    val unit: String? = null,
    // What the shop said it has; may differ from the ask.
    val haveQty: Int? = null,
    val haveUnit: String? = null,
) {
    /** Unit of the answer: what they can give → what we asked for → this drug's default. */
    val answerUnit: String get() = haveUnit ?: unit ?: MedQty.unitsFor(drug.form)[0]
}
