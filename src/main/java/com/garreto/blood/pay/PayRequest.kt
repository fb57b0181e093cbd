/*
 * Holds one payment request as an immutable record: who pays which business, for what and how
 * much, the methods offered for paying, and the status with its claim, confirmation, rejection,
 * refund and gateway details. It also filters the offered methods down to usable ones against
 * PayRules.METHODS.
 */
package com.garreto.blood.pay

/**
 * Every field but id has a default, so status starts "open", times at 0L and optional parts null.
 * activeMethods sits in the body, so equals and copy ignore it, and it is recomputed on each read.
 */
data class PayRequest(
    val id: String,
    val kind: String = "",
    val bizId: String = "",
    val bizName: String = "",
    val payerUid: String = "",
    val payerName: String = "",
    val refType: String = "",
    val refId: String = "",
    val purpose: String = "",
    val amount: Double = 0.0,
    val methods: List<PayMethod> = emptyList(),
    val status: String = "open",
    val claim: PayClaim? = null,
    val confirmedAt: Long = 0L,
    val confirmedBy: String = "",
    val rejectReason: String = "",
    val rejectNote: String = "",
    val rejectedAt: Long = 0L,
    val refund: PayRefund? = null,
    val invoiceId: String = "",
    val expiresAt: Long = 0L,
    val createdAt: Long = 0L,
    val refundableUntil: Long = 0L,
    val demo: Boolean = false,
    val refundDue: PayRefundDue? = null,
    val policy: String = "",
    val demoNote: String = "",
    val gateway: String = "",
    val gatewayMode: String = "",
    val paidVia: String = "",
    val gatewayTrxId: String = "",
    val overClaimTrx: String = "",
    val bizNotes: List<String> = emptyList(),
    val refunds: List<PayRefundRow> = emptyList(),
    val proof: PayProof? = null,
    val claimedByMe: Boolean = false,
) {
    /** Methods that are active, have a number and are of a supported kind. */
    val activeMethods: List<PayMethod>
        get() = methods.filter { it.active && it.number.isNotBlank() && it.method in PayRules.METHODS }
}
