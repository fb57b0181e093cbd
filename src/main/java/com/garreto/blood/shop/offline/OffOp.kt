/*
 * Models each kind of operation recorded while offline as a subclass of one sealed class, so a
 * `when` over an op must cover every kind. Each subclass passes a fixed string to the base
 * constructor, which becomes its `type`, and carries its own details as data class fields, most of
 * them with defaults.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.invoice.InvFee
import com.garreto.blood.invoice.Invoice

/** An offline lab/shop op. `type` names the kind of op. */
sealed class OffOp(val type: String) {
    /**
     * `paid` is nullable and defaults to null, so an unset payment stays distinct from a payment
     * of zero.
     */
    data class Sale(
        val lines: List<OffSaleLine>,
        val customerName: String = "",
        val customerPhone: String = "",
        val disc: Double = 0.0,
        val paid: Double? = null,
        val method: String = "cash",
        val ref: String = "",
    ) : OffOp("sale")

    data class Purchase(
        val lines: List<OffPurchaseLine>,
        val supplier: String = "",
        val note: String = "",
    ) : OffOp("purchase")

    /**
     * Only the item id, kind and quantity are required; pack, reason and note have defaults.
     */
    data class Adjust(
        val itemId: String,
        val kind: String,
        val qty: Double,
        val pack: String = "",
        val reason: String = "",
        val note: String = "",
    ) : OffOp("adjust")

    data class Walkin(
        val name: String,
        val phone: String = "",
        val chamberKey: String,
        val date: String,
    ) : OffOp("walkin")

    /**
     * `appointmentId` is nullable but has no default, so every caller must pass it, even as null;
     * `amount` is the only other required field.
     */
    data class Fee(
        val appointmentId: String?,
        val walkInName: String = "",
        val walkInPhone: String = "",
        val chamberKey: String = "",
        val date: String = "",
        val visitType: String = "new",
        val amount: Double,
        val method: String = "cash",
        val ref: String = "",
        val advance: Double = 0.0,
        // Local id of the offline walk-in this fee belongs to.
        val walkinLocalId: String = "",
    ) : OffOp("fee")

    data class Checkin(val appointmentId: String) : OffOp("checkin")

    /**
     * Only `amount` is required; the attached invoice defaults to null.
     */
    data class Pay(
        val receiptKey: String = "",
        val amount: Double,
        val method: String = "cash",
        val ref: String = "",
        val invoice: Invoice? = null,
    ) : OffOp("pay")

    /** Lab bill with its lines, fees and customer details. */
    data class LabBill(
        val lines: List<OffBillLine>,
        val customerName: String = "",
        val customerPhone: String = "",
        val fees: List<InvFee> = emptyList(),
        val disc: Double = 0.0,
        val paid: Double? = null,
        val method: String = "cash",
        val ref: String = "",
        val labOrderId: String? = null,
    ) : OffOp("lab_bill")

    /** Void of a bill. */
    data class Void(
        val receiptKey: String = "",
        val reason: String,
        val note: String = "",
        val invoice: Invoice? = null,
    ) : OffOp("void")
}
