/*
 * Renders the lab-order part of a prescription screen inside a caller's column: the activity's
 * orders are split by their objected flag, active orders get a full block with status, contact,
 * price, home-collection, payment and report actions, objected orders get a short block, and a
 * closing button starts a new lab request. The class keeps no UI state of its own. Most buttons
 * only write an order, an order id or a flag into one of the MutableState holders passed to the
 * constructor, for other code observing them to react. Direct work happens through callPhone,
 * openChat and a bookSerialRequest launched in the given scope with the shared busy and error
 * holders.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.invoice.ReceiptLink
import com.garreto.blood.lab.LabPriceText
import com.garreto.blood.pay.PayRefButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card content listing the lab orders of a prescription, active ones first, then the objected ones.
class RxActivitySection7(
    private val activity: RxActivity,
    private val colorScheme: ColorScheme,
    private val rx: Rx,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState?,
    private val labBack: MutableState<LabOrder?>,
    private val homeEdit: MutableState<LabOrder?>,
    private val homeCancel: MutableState<LabOrder?>,
    private val report: MutableState<String?>,
    private val objecting: MutableState<LabOrder?>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val pickLab: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        val modifier: Modifier = Modifier.fillMaxWidth().padding(16.dp)
        val spacing: Dp = 10.dp
        val arrangement: Arrangement.Vertical = Arrangement.spacedBy(spacing)
        // This local copy is the context that the call-button and booking lambdas below capture.
        val context: Context = this.context
        val labOrders: List<LabOrder> = activity.labOrders
        // The two filters split the same list on one boolean, so each order appears in exactly one
        // section and keeps its original order. An empty orders list draws only the title and, if
        // allowed, the new-request button.
        val objectedOrders: List<LabOrder> = labOrders.filter {
            it.objected
        }
        val activeOrders: List<LabOrder> = labOrders.filter {
            !it.objected
        }
        Column(
            modifier = modifier,
            verticalArrangement = arrangement
        ) {
            Text(
                tr("Tests and reports", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0993 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f"),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            activeOrders.forEach { order ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = order.labName,
                            modifier = Modifier.weight(1f, true),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The status tag treats a patient-cancelled order differently. Status
                        // "cancelled" with cancelReason "patient" is labelled through
                        // RxNetText.orderStatus("withdrawn"). Status "cancelled" with any other
                        // reason goes through labStatus("cancelled"). Only "reported" gets the
                        // tertiary container colours; every other status uses the surface-variant
                        // pair.
                        Tag(
                            if (order.status == "cancelled" && order.cancelReason == "patient") RxNetText.orderStatus(
                                "withdrawn"
                            ) else RxNetText.labStatus(order.status),
                            if (order.status == "reported") colorScheme.tertiaryContainer else colorScheme.surfaceVariant,
                            if (order.status == "reported") colorScheme.onTertiaryContainer else colorScheme.onSurfaceVariant
                        )
                    }
                    SmallNote(order.tests.joinToString(", "))
                    // The cancel line appears only when a reason is set. The reason text and
                    // cancelNote are filtered for blanks before joining with a middle dot, so a
                    // blank note leaves just the reason text with no trailing separator.
                    if (order.status == "cancelled" && !order.cancelReason.isNullOrBlank()) {
                        SmallNote(
                            listOf(
                                RxNetText.labCancelReason(order.cancelReason),
                                order.cancelNote
                            ).filter {
                                it.isNotBlank()
                            }.joinToString(" \u00b7 ")
                        )
                    }
                    if (order.status == "expired") {
                        ExpiredLine(PhotoOrderText.expiredLab())
                    }
                    // Take back needs both a "sent" order and a prescription that is not
                    // cancelled. The tap only stores the order in labBack.
                    if (order.status == "sent" && !this@RxActivitySection7.rx.cancelled) {
                        SmallAction(
                            tr("Take back", "\u09ab\u09bf\u09b0\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09a8"),
                            R.drawable.ic_close,
                            {
                                labBack.value = order
                            },
                            Modifier.heightIn(48.dp).testTag("lab_take_back")
                        )
                    }
                    // When contact is open, chat and contact chips are keyed by the "lab_order"
                    // kind and the order id. Otherwise a plain phone row is shown, except for held
                    // orders, whose block further down has its own call button.
                    if (order.contactOpen) {
                        ContactActions(
                            "lab_order",
                            order.id,
                            name = order.labName,
                            style = ContactStyle.CHIPS,
                            onChat = {
                                openChat("lab_order", order.id)
                            }
                        )
                    } else if (order.status != "held") {
                        ShopPhoneRow(order.labPhone, "lab_phone")
                    }
                    // The price snapshot line is hidden when no prices exist or the order is
                    // closed; order.home is passed so the line can cover home collection.
                    if (order.prices != null && !order.closed) {
                        Text(text = LabPriceText.snapLine(order.prices, order.home), style = MaterialTheme.typography.bodySmall)
                    }
                    // Home collection is shown only while the order is "sent" or "received". Its
                    // colour comes from the home status: "declined" or "expired" use error,
                    // "confirmed" uses primary, and any other value keeps onSurfaceVariant.
                    if (order.home != null && order.status in setOf("sent", "received")) {
                        val status: String = order.home.status
                        var wColor: Color = colorScheme.onSurfaceVariant
                        when (status) {
                            "declined", "expired" -> wColor = colorScheme.error
                            "confirmed" -> wColor = colorScheme.primary
                        }
                        IconLine(R.drawable.ic_home_health, LabPriceText.homeStatusPatient(order.home), wColor)
                        // The confirmation note needs a confirmed home visit, a non-blank note and
                        // an order still in "sent".
                        if (order.home.status == "confirmed" && !order.home.confirmNote.isNullOrBlank() && order.status == "sent") {
                            SmallNote(order.home.confirmNote)
                        }
                        // Editing is gated on the rx.status string and on
                        // LabPriceText.homeEditable for the home record and the order status
                        // together.
                        if (!this@RxActivitySection7.rx.status.equals("cancelled") && LabPriceText.homeEditable(order.home, order.status)) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                // Change time becomes the primary-styled action when the home
                                // visit has expired. Both buttons only store the order in homeEdit
                                // or homeCancel respectively.
                                SmallAction(
                                    tr("Change time", "\u09b8\u09ae\u09af\u09bc \u09ac\u09a6\u09b2\u09be\u09a8"),
                                    R.drawable.ic_edit,
                                    {
                                        homeEdit.value = order
                                    },
                                    primary = order.home.status == "expired"
                                )
                                SmallAction(tr("I'll go to the lab", "\u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u0997\u09bf\u09af\u09bc\u09c7 \u09a6\u09c7\u09ac"), R.drawable.ic_close, {
                                    homeCancel.value = order
                                })
                            }
                        }
                    }
                    // A held order shows the bill-due line in the error colour. The call button is
                    // drawn only for a non-blank lab phone, so a held order without one offers no
                    // contact action here.
                    if (order.status == "held") {
                        Text(text = LabReportText.heldLine(order.billDue), color = colorScheme.error, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        if (!order.labPhone.isNullOrBlank()) {
                            SmallAction(tr("Call the lab", "\u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8"), R.drawable.ic_call, {
                                callPhone(context, order.labPhone)
                            }, Modifier.heightIn(48.dp).testTag("lab_call"), primary = true)
                        }
                    }
                    // For withdrawn orders, the first review whose labOrderId matches this order
                    // supplies the paid note. If no review matches, nothing extra is drawn.
                    if (order.status == "withdrawn") {
                        val review: RxReview? = activity.reviews.firstOrNull {
                            it.labOrderId == order.id
                        }
                        if (review != null) {
                            SmallNote(LabReportText.withdrawnPaid(review.status))
                        }
                    }
                    // Receipt and payment controls are drawn for every active order whatever its
                    // status. One PayRefButton is keyed by the order id with the closed flag, the
                    // other by the invoice id.
                    ReceiptLink(order.invoiceId)
                    PayRefButton(order.id, "lab", order.closed)
                    PayRefButton(order.invoiceId, "lab")
                    // Report actions appear only for "reported" orders. See report stores the
                    // order id in report, and This is not mine stores the order in objecting for
                    // the objection flow.
                    if (order.status == "reported") {
                        if (order.partial) SmallNote(LabReportText.partialLine(order.pending))
                        if (order.correctedAt != null) Tag(LabReportText.correctedLine(order.correctedAt), colorScheme.tertiaryContainer, colorScheme.onTertiaryContainer)
                        SmallAction(
                            tr(
                                "See report",
                                "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09c1\u09a8"
                            ), R.drawable.ic_list_alt, {
                                report.value = order.id
                            }, Modifier.heightIn(48.dp), true
                        )
                        SmallAction(tr("This is not mine", "\u098f\u099f\u09be \u0986\u09ae\u09be\u09b0 \u09a8\u09af\u09bc"), R.drawable.ic_close, {
                            objecting.value = order
                        }, Modifier.heightIn(48.dp).testTag("lab_object"))
                        // This lookup repeats the withdrawn branch's first-match rule. A null
                        // review is passed on to ReportReviewBox as is.
                        val review: RxReview? = activity.reviews.firstOrNull {
                            it.labOrderId == order.id
                        }
                        // ReportReviewBox gets the current busy value and activity.nextOpen. Its
                        // booking callback launches bookSerialRequest, which receives the busy and
                        // errorMsg holders themselves so it can update them while running.
                        ReportReviewBox(this@RxActivitySection7.rx, review, order.id, activity.nextOpen,
                            busy.value,
                            { openAt ->
                                scope.launch {
                                    bookSerialRequest(busy, errorMsg, this@RxActivitySection7.rx, openAt, snack, scope, context)
                                }
                            })
                    }
                    // A divider follows every active order, including the last one before the
                    // objected section.
                    HorizontalDivider(modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 0.dp))
                }
            }
            // The objected header appears only when at least one objected order exists.
            if (!objectedOrders.isEmpty()) {
                Text(
                    tr("Objected", "\u0986\u09aa\u09a4\u09cd\u09a4\u09bf \u0995\u09b0\u09be"),
                    modifier = Modifier.testTag("lab_objected_section"),
                    color = colorScheme.primary,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                objectedOrders.forEach { order ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = order.labName, modifier = Modifier.weight(1f, true), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                            Tag(tr("Objected", "\u0986\u09aa\u09a4\u09cd\u09a4\u09bf \u0995\u09b0\u09be"), colorScheme.errorContainer, colorScheme.onErrorContainer)
                        }
                        SmallNote(order.tests.joinToString(", "))
                        // The stored objection is shown through LabReportText.objectedPatient.
                        // Objected orders get no report, payment or home-collection actions.
                        SmallNote(LabReportText.objectedPatient(order.objection))
                        if (!order.labPhone.isNullOrBlank()) {
                            SmallAction(tr("Call the lab", "\u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c1\u09a8"), R.drawable.ic_call, {
                                callPhone(context, order.labPhone)
                            }, Modifier.heightIn(48.dp))
                        }
                        HorizontalDivider(modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 0.dp))
                    }
                }
            }
            // A new lab request is offered only while the prescription is not cancelled. The tap
            // just sets pickLab to true.
            if (!this@RxActivitySection7.rx.cancelled) {
                OutlinedButton(onClick = {
                    pickLab.value = true
                }, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        tr(
                            "I need a lab test",
                            "আমাকে ল্যাব পরীক্ষা করতে হবে"
                        )
                    )
                }
            }
        }
    }
}
