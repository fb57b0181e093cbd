package com.garreto.blood.doctor

// Home-service booking record: provider, schedule, location, services,
// fees, payment state and the actions currently allowed on it.
data class HomeBooking(
    val id: String,
    val status: String,
    val providerUid: String = "",
    val providerType: String = "nurse",
    val providerName: String = "",
    val day: Long = 0L,
    val time: String = "",
    val visitAt: Long = 0L,
    val district: String = "",
    val upazilaId: Int? = null,
    val area: String = "",
    val services: List<HomeBookService> = emptyList(),
    val nightFee: Double = 0.0,
    val travelFee: Double = 0.0,
    val total: Double? = null,
    val priced: Boolean = true,
    val patientName: String = "",
    val payMode: String? = null,
    val payAmount: Double? = null,
    val refundHours: Int? = null,
    val payRequestId: String? = null,
    val payStatus: String? = null,
    val invoiceId: String? = null,
    val declineReason: String? = null,
    val reasonNote: String? = null,
    val cancelledBy: String? = null,
    val amountTaken: Double? = null,
    val autoClosed: Boolean = false,
    val createdAt: Long = 0L,
    val closedAt: Long? = null,
    val address: String? = null,
    val phone: String? = null,
    val note: String? = null,
    val rated: Boolean = false,
    val photo: String = "",
    val canCancel: Boolean = false,
    val canRate: Boolean = false,
    val providerPhone: String? = null,
    val canDone: Boolean = false,
    val canNotThere: Boolean = false,
    val canReceipt: Boolean = false,
) {
    /** Amount already collected — only a confirmed payment counts. */
    val paid: Double
        get() = if (payStatus == "confirmed") payAmount ?: 0.0 else 0.0

    /** Segment this booking is grouped under, derived from its status. */
    val segment: String
        get() = when (status) {
            "requested" -> "new"
            "accepted" -> "agreed"
            else -> "done"
        }

    /** Service names joined with commas; a blank name falls back to the service label. */
    val serviceNames: String
        get() = services.joinToString(", ") { it.name.ifBlank { HomeServices.label(it.service) } }

    /** Sum of per-service fees. */
    val servicesFee: Double get() = services.sumOf { it.fee ?: 0.0 }

    /** The total if set, else services fees + night fee + travel fee. */
    val totalOrSum: Double get() = total ?: (servicesFee + nightFee + travelFee)
}
