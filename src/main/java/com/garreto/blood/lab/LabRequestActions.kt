package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.invoice.BizReceiptAction
import com.garreto.blood.pay.PayAskAction
import com.garreto.blood.rx.LabOrder

// Action row under a lab order card.
internal class LabRequestActions(
    private val order: LabOrder,
    private val primary: String,
    private val canReq: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val onChanged: () -> Unit,
    private val busy: Boolean,
    private val homeAsk: Boolean,
    private val home: LabHome?,
    private val open: Boolean,
    private val canFix: Boolean,
    private val invLab: Boolean,
    private val billingId: MutableState<String?>,
    private val homePhone: String?,
    private val busyId: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val confirming: MutableState<LabOrder?>,
    private val declining: MutableState<LabOrder?>,
    private val cancelling: MutableState<LabOrder?>,
    private val withdrawing: MutableState<LabOrder?>,
    private val billing: MutableState<LabOrder?>
) {
    @Composable
    operator fun invoke(
    ) {
        // Sample taken — offered only while the order is still "sent".
        if (order.status == "sent" && primary != "sample" && canReq) SmallAction(
            tr("Sample taken", "নমুনা নিয়েছি"), R.drawable.ic_check_circle, {
                // Any order being busy disables this button on every card, since busyId is shared.
                // The spinner only follows this card's busy flag.
                sampleTaken(scope, order, onChanged, busyId, errorMsg, infoMsg)
            }, enabled = busyId.value == null, busy = busy
        )
        // Change the agreed visit time once the lab has confirmed it.
        if (homeAsk) {
            // A null home hides this through the safe call, even when homeAsk is true.
            if (home?.status == "confirmed" && canReq) SmallAction(
                tr("Change time", "সময় বদলান"), R.drawable.ic_schedule, { confirming.value = order })
        }
        // Can't go to that visit.
        if (homeAsk && canReq) SmallAction(
            tr("Can't go", "যেতে পারব না"), R.drawable.ic_close, { declining.value = order })
        // Can't do it at all.
        if (open && canReq) SmallAction(
            tr("Can't do it", "করতে পারব না"), R.drawable.ic_close,
            { cancelling.value = order }, modifier = Modifier.testTag("lab_cant"),
            enabled = busyId.value == null
        )
        // A report released for the wrong patient → take it back.
        if ((order.status == "reported" || order.status == "held") && canFix)
            // Unlike "Sample taken" and "Can't do it", this is not disabled while another order is
            // busy. It only opens the withdraw flow through the shared state.
            SmallAction(
                tr("Wrong patient's report — take back", "ভুল রোগীর রিপোর্ট — তুলে নিন"),
                R.drawable.ic_close, { withdrawing.value = order },
            )
        // Once billed, show the receipt; otherwise offer to bill the order
        // unless it was cancelled.
        if (invLab && order.invoiceId.isNotBlank())
            // A non-blank invoiceId counts as billed, so the receipt still shows for a cancelled
            // order.
            BizReceiptAction(order.invoiceId)
        else if (invLab && order.status != "cancelled") SmallAction(
            tr("Bill", "বিল"), R.drawable.ic_payments,
            { billing.value = order; billingId.value = order.id })
        // Patient pays the bill — offered while money is due and the order
        // is still live; not for members.
        if (!com.garreto.blood.work.StaffSession.member
            && order.invoiceId.isNotBlank() && (order.billDue ?: 0.0) > 0.0
            && order.status in setOf("sent", "received", "held", "reported")
        )
            // A null billDue is read as zero, so no pay button is shown. Staff members never get
            // either pay action.
            PayAskAction("invoice", order.invoiceId, "lab")
        else if (!com.garreto.blood.work.StaffSession.member
            && order.invoiceId.isBlank() && open
        )
            // No bill yet: the order can be prepaid once the home visit is
            // confirmed.
            if (order.home?.status == "confirmed")
                // This reads order.home, not the home parameter. It prepays by order id, because
                // no invoice id exists yet.
                PayAskAction("lab_order", order.id, "lab")
        // Communicate via chat / call.
        ContactActions(
            "lab_order", order.id, name = order.patientName,
            phone = homePhone, style = ContactStyle.CHIPS,
            onChat = { com.garreto.blood.chat.openChat("lab_order", order.id) },
            chatEnabled = open
        )
    }
}
