/*
 * Holds an appointment's online payment fields as read from JSON, reduces them to one PayView, and
 * turns them into a PayRequest. parse fills the fields from the appointment object, view ranks the
 * state string and flags, and asRequest reuses view to set the request status. In asRequest the
 * fee text is cleaned, cut down to digits and dots, and parsed; an unparseable, zero or negative
 * amount becomes 0.0. A bKash method and a claim are added only when bkashNumber and ref are
 * non-blank.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberClock
import com.garreto.blood.doctor.str
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.pay.PayClaim
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.pay.PayRequest
import org.json.JSONObject

/** Online payment state of an appointment. */
data class OnlinePay(
    /** Payment state: unpaid, claimed, paid, refunded, rejected or none. */
    val state: String = "unpaid",
    val ref: String = "",
    val bkashNumber: String = "",
    val fee: String = "", // free text as entered
    val noFee: Boolean = false,
    val note: String = "",
    /** The payment note; a non-blank one marks the payment as rejected. */
    val rejectReason: String = "",
    val rejected: Boolean = false,
    val requestId: String = "",
    /** Status of the linked pay request. */
    val payStatus: String = ""
) {
    /**
     * Checks run in order, so noFee beats every state, and state "paid" still shows PAID even when
     * rejected is true, because the rejected flag is tested after the state strings.
     */
    val view: PayView
        get() = when {
            noFee || state == "none" -> PayView.NO_FEE
            state == "paid" -> PayView.PAID
            state == "refunded" -> PayView.REFUNDED
            state == "claimed" -> PayView.CLAIMED
            rejected || state == "rejected" -> PayView.REJECTED
            else -> PayView.UNPAID
        }

    /** The fee, formatted for one line. */
    val feeShort: String
        get() = ChamberClock.feeShort(Chamber(null, "", "", "", null, null, "", "",
            fee, false, "", noFee = noFee))

    /** Whether a linked pay request is still open or was rejected. */
    val advanceDue: Boolean
        get() = requestId.isNotBlank() && payStatus in setOf("open", "rejected")

    /**
     * Returns the same instance when the id is unchanged, so no new object is made for a repeat
     * call.
     */
    fun withRequest(id: String) = if (id == requestId) this else copy(requestId = id)

    /** Converts to a pay request for the given appointment. */
    fun asRequest(appointmentId: String, bizName: String = "") = PayRequest(
        id = requestId,
        purpose = "chamber",
        bizName = bizName,
        refType = "appointment",
        refId = appointmentId,
        amount = InvoiceMath.parse(
            OnlineChambers.cleanNumber(fee).filter { it.isDigit() || it == '.' }.toString()
        )?.takeIf { it > 0 } ?: 0.0,
        methods = if (bkashNumber.isBlank()) emptyList() else listOf(
            PayMethod("bkash", bkashNumber, "personal")
        ),
        status = when (view) {
            // Only PAID is renamed, to "confirmed"; NO_FEE and UNPAID both fall through to "open".
            PayView.PAID -> "confirmed"
            PayView.CLAIMED -> "claimed"
            PayView.REJECTED -> "rejected"
            PayView.REFUNDED -> "refunded"
            else -> "open"
        },
        claim = if (ref.isBlank()) null else PayClaim("bkash", ref, "", 0L),
        rejectReason = rejectReason,
    )

    companion object {
        fun parse(o: JSONObject): OnlinePay {
            // Only a non-blank String payNote counts; any other value gives an empty reason and
            // leaves rejected false.
            val reject = (o.opt("payNote") as? String)?.takeIf { it.isNotBlank() } ?: ""
            val payRequestId = str(o, "payRequestId")
            // A missing, null or blank payState becomes "none", which view reports as NO_FEE.
            return OnlinePay(
                state = if (o.isNull("payState") || !o.has("payState"))
                    "none" else str(o, "payState").ifBlank { "none" },
                ref = str(o, "payRef"),
                bkashNumber = str(o, "bkashNumber"),
                fee = str(o, "fee"),
                noFee = o.optBoolean("noFee"),
                note = str(o, "onlineNote"),
                rejectReason = reject,
                rejected = reject.isNotBlank(),
                requestId = payRequestId,
                payStatus = str(o, "payStatus"),
            )
        }
    }
}
