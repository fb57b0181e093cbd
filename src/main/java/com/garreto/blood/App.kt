package com.garreto.blood

import androidx.compose.runtime.Composable
import com.garreto.blood.account.CareApi
import com.garreto.blood.calls.openAppointmentCall
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.appointment.CareNav
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.notify.BankFacts
import com.garreto.blood.notify.NotifyRoute
import com.garreto.blood.notify.notifyRoute
import com.garreto.blood.pay.PayGate
import com.garreto.blood.pharmacy.ServicesNav
import com.garreto.blood.rx.RxNav
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffKeys
import com.garreto.blood.work.WorkNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun App() {
    // Opens a cared-for patient's workspace, optionally on one prescription.
    // If that patient is already on top, only the prescription is selected.
    // Otherwise the care list is fetched: an active link for the patient opens
    // their workspace; no such link (or a failed fetch) shows a notice and
    // falls back to the user's own care screen.
    val openCareRx = { forUid: String?, rxId: String? ->
        if (screenStack.last() is Screen.CareFor && (screenStack.last() as Screen.CareFor).uid == forUid) {
            if (rxId != null) RxNav.rxId.value = rxId   // already on this patient's screen → just select the prescription
        } else scope.launch {
            val admitted = try {
                CareApi.list()
            } catch (e: Throwable) {
                // TimeoutCancellationException is a CancellationException, so it is let through
                // here and treated as a failed fetch, giving the notice; any other cancellation is
                // rethrown so the scope can end.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }?.caringFor?.firstOrNull { it.patientUid == forUid && it.status == "active" }
            if (admitted != null) {
                // The prescription is set before the push so the new screen finds it already
                // selected.
                if (rxId != null) RxNav.rxId.value = rxId
                push(Screen.CareFor(forUid, admitted.patientName))
            } else {
                RxNav.notice.value = if (rxId != null)
                    tr("You can't open this prescription now — you're no longer their caregiver",
                       "এই প্রেসক্রিপশন এখন খোলা যাচ্ছে না — আপনি আর তাঁর কেয়ারগিভার নন")
                else tr("You can't open this now — you're no longer their caregiver",
                    "এটা এখন খোলা যাচ্ছে না — আপনি আর তাঁর কেয়ারগিভার নন")
                push(Screen.Care)   // fall back to the user's own care screen
            }
        }
    }
    // Route a notification payload to the right screen. Staff notifications
    // also start a work refresh in the background. The partner set holds the
    // pharmacy/lab memberships from the current work summary.
    val openFromData: (Map<String, String>) -> Unit = { data ->
        if ((data["type"] ?: "").startsWith("staff_")) scope.launch {
            try {
                MyWork.refresh(MyWork.lastBadge, MyWork.badgeKnown.value)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        val partners = MyWork.summary.value.staffOf
            .filter { it.kind == "pharmacy" || it.kind == "lab" }
            .map { "${it.kind}:${it.bizId}" }.toSet()
        when (val r = notifyRoute(data, me?.approvedBadge, MyWork.has, BankFacts.of(MyWork.summary.value), partners)) {
            is NotifyRoute.Open -> {
                r.workTarget?.let { WorkNav.target.value = it }   // land on the exact work item/queue
                // Receipts are gated on the patient invoice feature; when it is off, a toast
                // appears and nothing is pushed.
                if (r.screen is Screen.MyReceipts && !InvoiceFeatures.patient()) {
                    android.widget.Toast.makeText(context, InvoiceFeatures.soon(), android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    // Staff routes map to their staff screen; an ambulance business
                    // is pinned to the car the user keeps there, if any.
                    val target = r.screen.staffScreenOf() ?: run {
                        val biz = r.screen as? Screen.MyBusiness
                        if (biz?.kind == "ambulance") {
                            val owned = StaffKeys.carKept(MyWork.summary.value, biz.shopId)
                            // The work refresh runs only when a kept car was found.
                            if (owned != null) scope.launch {
                                try {
                                    MyWork.refresh(MyWork.lastBadge, MyWork.badgeKnown.value)
                                } catch (e: Throwable) {
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                }
                            }
                            // If no car is kept, shopId becomes null, so no shop is selected
                            // below.
                            biz.copy(shopId = owned)
                        } else null
                    } ?: r.screen
                    (target as? Screen.MyBusiness)?.let { biz -> biz.shopId?.let { MyWork.selectShop(biz.kind, it) } }
                    // Skips the push when the target is already on top, so repeated taps add no
                    // duplicates.
                    if (screenStack.last() != target) push(target)
                }
            }
            is NotifyRoute.Tab -> {
                r.servicesTarget?.let { ServicesNav.target.value = it }
                if (r.homeCare) CareNav.openHomeCare.value = true
                // Drops every screen above the root, so the stack must hold at least one entry;
                // the root is then replaced, not pushed.
                while (screenStack.size > 1) screenStack.removeAt(screenStack.lastIndex)
                screenStack[0] = Screen.Main(r.tab)
                // Bumped only for tab 0 so that returning to it reloads the feed.
                if (r.tab == 0) feedRefresh++
            }
            is NotifyRoute.Rx -> RxNav.openRx(r.id, true)
            is NotifyRoute.RxPhoto -> RxNav.openPhoto(r.id)
            is NotifyRoute.CareRx -> openCareRx(r.asUid, r.rxId)
            is NotifyRoute.CareOpen -> openCareRx(r.asUid, null)
            is NotifyRoute.Invoice -> {
                // Management opens are allowed even when the patient invoice feature is off.
                if (!r.manage && !InvoiceFeatures.patient()) android.widget.Toast.makeText(context, InvoiceFeatures.soon(), android.widget.Toast.LENGTH_SHORT).show()
                else InvoiceNav.openId(r.id, r.asUid, r.manage)
            }
            is NotifyRoute.VerifyInvoice -> InvoiceNav.verify.value = r.code
            is NotifyRoute.ApptCall -> openAppointmentCall(context, r.appointmentId, true)
            is NotifyRoute.Pay -> when {
                !PayGate.patient() -> android.widget.Toast.makeText(context, InvoiceFeatures.soon(), android.widget.Toast.LENGTH_SHORT).show()
                r.id != null -> com.garreto.blood.pay.PayNav.openId(r.id, r.asUid)
                else -> InvoiceNav.list.value = 2
            }
            is NotifyRoute.PayBiz -> when {
                // A blank kind skips the business gate and always opens.
                r.kind.isNotBlank() && !com.garreto.blood.pay.PayGate.biz(r.kind) ->
                    android.widget.Toast.makeText(context, InvoiceFeatures.soon(), android.widget.Toast.LENGTH_SHORT).show()
                else -> com.garreto.blood.pay.PayNav.openBiz(r.kind, r.bizId, tab = r.tab, reqId = r.reqId)
            }
            is NotifyRoute.OfflineDevices ->
                com.garreto.blood.shop.offline.OfflineNav.devices.value = r.kind to r.bizId
            is NotifyRoute.Appointments -> {
                com.garreto.blood.doctor.packages.PkgNav.apptTab.value = r.tab
                if (screenStack.last() != Screen.MyAppointments) push(Screen.MyAppointments)
            }
            is NotifyRoute.HomeBooking -> { com.garreto.blood.doctor.HomeBookNav.open.value = r.id ?: ""; if (screenStack.last() != Screen.MyAppointments) push(Screen.MyAppointments) }
            is NotifyRoute.SafetyWatch -> com.garreto.blood.doctor.SafetyNav.watch.value = true
            is NotifyRoute.SafetyJoin -> com.garreto.blood.doctor.SafetyNav.join.value = r.token
        }
    }
}
