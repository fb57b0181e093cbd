/*
 * Renders the body of a chamber hub screen by picking a composable from the main and sub segments
 * of a WorkKey. ChamberHubScreen6 holds the caller's role flags, shared state and data, and its
 * invoke operator is called inside a column with the current key and a navigation callback. The
 * whole pane sits under a key on the reload counter, so any increment made elsewhere drops its
 * remembered state. The queue branch writes the chamber list reported by the today tab into
 * queueChambers, where the caller can read it.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.doctor.HomeBookingsPane
import com.garreto.blood.doctor.packages.PackagesPane
import com.garreto.blood.rx.DoctorPatientsTab
import com.garreto.blood.rx.FollowUpsPane
import com.garreto.blood.rx.RxDoctorTab
import com.garreto.blood.rx.RxReviewsPane
import com.garreto.blood.rx.RxTemplatesPage
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.shop.offline.OfflineBizCard
import com.garreto.blood.work.ChamberAbsenceCards
import com.garreto.blood.work.ChamberDayControls
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkUnit
import com.garreto.blood.work.report.ChamberAccounts
import com.garreto.blood.work.report.HomeCallLog

/**
 * writes and diets both grant writing in the queue, but only writes unlocks billing, follow-ups
 * and the full patient tab; pkgs and payOn toggle package and queue options passed down.
 */
internal class ChamberHubScreen6(
    private val me: String,
    private val writes: Boolean,
    private val diets: Boolean,
    private val type: String,
    private val pkgs: Boolean,
    private val payOn: Boolean,
    private val reload: MutableIntState,
    private val queueChambers: MutableState<List<Pair<String, String>>>,
    private val biz: MyBiz,
    private val units: List<WorkUnit>,
    private val profile: Profile,
) {
    /**
     * Called with the current route key on each composition; go receives a route string such as
     * "settings/packages".
     */
    @Composable
    operator fun invoke(
        scope: ColumnScope,
        k: WorkKey,
        go: (String) -> Unit
    ) {
        // Remembered against go, so AppointmentsList gets the same callback instance across
        // recompositions and a new one only when go changes.
        val openPackages = remember(go) { { go("settings/packages") } }
        // Bumping the reload counter recreates the whole pane.
        key(reload.intValue) {
                // A main segment matching none of these branches draws nothing inside the keyed
                // block.
                when (k.main) {
                    "queue" -> {
                        /* Today's queue: absence cards, day controls for the
                           selected chamber and, for doctors, the chamber's
                           offline income card. */
                        TodayPatientsTab(
                            null,
                            canWrite = writes || diets,
                            writeLabel = TodayText.write(type),
                            canBill = writes,
                            chamberFilter = k.sub,
                            onChambers = { queueChambers.value = it },
                            packages = pkgs,
                            pkgGive = true,
                            pkgAttach = payOn,
                        ) {
                            // The absence cards come from the whole business, not from the chamber
                            // picked in k.sub.
                            ChamberAbsenceCards(biz)
                            // A null sub keeps every unit; a sub of "c2" keeps only units whose
                            // chamberKey is "c2".
                            ChamberDayControls(
                                units.filter { k.sub == null || it.chamberKey == k.sub })
                            // Needs both the doctor type and a non-blank id, so a blank id shows
                            // no income card even for doctors.
                            if (type == "doctor" && me.isNotBlank()) {
                                OfflineBizCard("chamber", me, OffBiz(profile.name))
                            }
                        }
                    }
                    "packages" -> PackagesPane(null, true, k.sub)
                    "patients" -> {
                        /* Nutritionist chambers with the weight log switched on
                           hand their patient registers the weight-log content. */
                        val wm =
                            ChamberHubSlots.weightSection.takeIf { type == "nutritionist" &&
                                featureOn("weight_log") }
                        when {
                            // Checked before the general writes case; without write access a
                            // "followup" sub falls through to PatientsList.
                            writes && k.sub == "followup" ->
                                FollowUpsPane(type)
                            // Writers always get a section, the no-weight one when wm is null,
                            // while readers get wm itself, which may be null.
                            writes -> DoctorPatientsTab(wm ?: ChamberHubSlots.noWeightSection)
                            else -> PatientsList(wm)
                        }
                    }
                    "bookings" -> AppointmentsList(
                        "provider", "", null,
                        fixedSeg = k.sub ?: "new",
                        cardTag = if (diets) TodayText.write(type) else null,
                        withQueue = pkgs,
                        queueLive = true, queueAuto = payOn,
                        onQueueAction = openPackages, initialSelId = k.id)
                    "rx", "diet" -> {
                        // Only the exact sub "templates" opens templates; any other sub, including
                        // null, shows the main tab.
                        if (k.sub == "templates") RxTemplatesPage(type)
                        else RxDoctorTab()
                    }
                    "review" -> RxReviewsPane(false, k.sub)
                    "receipts" -> ChamberReceipts(k.sub, me)
                    "accounts" -> ChamberAccounts(k.sub ?: "patients")
                    /* Home visits: the payments, call log and receipts sections,
                       otherwise the home bookings studio. */
                    "home" -> {
                        // True when one of the three named sub-sections was drawn, false
                        // otherwise.
                        val switched = when (k.sub) {
                            "payments" -> {
                                HomePayments(me)
                                true
                            }
                            "log" -> {
                                HomeCallLog("all")
                                true
                            }
                            "receipts" -> {
                                HomeVisitReceipts(me)
                                true
                            }
                            else -> false
                        }
                        // A sub of null or "bookings", for example, reaches the bookings pane
                        // here.
                        if (!switched) {
                            // rememberSaveable keeps the selected section across process death.
                            val sec = rememberSaveable { mutableStateOf("new") }
                            // The pane's section starts at "new" and follows only onSeg, not
                            // k.sub, while k.id picks the booking to select.
                            HomeBookingsPane(
                                seg = sec.value,
                                selectedId = k.id,
                                payments = true,
                                onSeg = { s, focus ->
                                    sec.value = s
                                    // Reopen the route focused on the picked booking.
                                    if (focus != null) go("home/bookings?id=$focus")
                                })
                        }
                    }
                }
        }
    }
}
