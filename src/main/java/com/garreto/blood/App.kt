package com.garreto.blood

import androidx.compose.runtime.Composable
import com.garreto.blood.account.CareApi
import com.garreto.blood.community.CommunityMe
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
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.GuestArea
import com.garreto.blood.account.LoginGate
import com.garreto.blood.account.ProfileMode
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.work.MyBizList
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.CoroutineScope

/** Opens the screen that a notification's or a link's data names. */
internal fun openFromData(
    scope: CoroutineScope, context: Context, screenStack: SnapshotStateList<Screen>,
    community: MutableState<CommunityMe?>, feedRefresh: MutableIntState, data: Map<String, String>,
) {
    val me = community.value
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
                screenStack.push(Screen.CareFor(admitted.patientUid, admitted.patientName))
            } else {
                RxNav.notice.value = if (rxId != null)
                    tr("You can't open this prescription now — you're no longer their caregiver",
                       "এই প্রেসক্রিপশন এখন খোলা যাচ্ছে না — আপনি আর তাঁর কেয়ারগিভার নন")
                else tr("You can't open this now — you're no longer their caregiver",
                    "এটা এখন খোলা যাচ্ছে না — আপনি আর তাঁর কেয়ারগিভার নন")
                screenStack.push(Screen.Care)   // fall back to the user's own care screen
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
                    val target = staffScreenOf(r.screen) ?: run {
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
                    if (screenStack.last() != target) screenStack.push(target)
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
                if (r.tab == 0) feedRefresh.intValue++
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
                if (screenStack.last() != Screen.MyAppointments) screenStack.push(Screen.MyAppointments)
            }
            is NotifyRoute.HomeBooking -> { com.garreto.blood.doctor.HomeBookNav.open.value = r.id ?: ""; if (screenStack.last() != Screen.MyAppointments) screenStack.push(Screen.MyAppointments) }
            is NotifyRoute.SafetyWatch -> com.garreto.blood.doctor.SafetyNav.watch.value = true
            is NotifyRoute.SafetyJoin -> com.garreto.blood.doctor.SafetyNav.join.value = r.token
        }
    }
    openFromData(data)
}

fun SnapshotStateList<Screen>.openMainTab(revision: MutableIntState, index: Int) {
    // Pop down to the root and replace it rather than clearing, so the stack never becomes empty.
    // this[0] needs at least one entry.
    while (size > 1) removeAt(lastIndex)
    this[0] = Screen.Main(index)
    // The revision rises by one on every call, so it changes even when the root already was this
    // tab.
    revision.intValue++
}

/** Open a My-Work entry by its key: reset to the work tab, enter or leave staff mode,
 *  then push the page that owns the work.
 *  The owner page lands exactly one level above the work tab, so pressing Back from
 *  it goes straight to My Work. */
fun SnapshotStateList<Screen>.openWorkPage(revision: MutableIntState, rawKey: String) {
    while (size > 1) removeAt(lastIndex)
    this[0] = Screen.Main(4)
    revision.intValue++
    val docBizId = MyBizList.doctorOf(rawKey)
    val orgKey   = MyBizList.shopOf(rawKey)
    val staffBit = StaffKeys.of(rawKey)
    // Enter staff mode when this key is one of your staff memberships, otherwise leave it.
    val staffEntry = MyWork.summary.value.staffOf.firstOrNull { it.key == rawKey }
    // The staff session is settled before the page is chosen, so a key that is not an exact staff
    // match always leaves staff mode.
    if (staffEntry != null) StaffSession.enter(staffEntry) else StaffSession.leave()
    // Branch order matters: a staff key wins over the literal "pro"/"chamber" keys, then doctor,
    // org and bank keys are tried in turn.
    val dest = when {
        staffBit != null -> Screen.StaffWork(staffBit.first, staffBit.second)
        rawKey == "pro" || rawKey == "chamber" -> Screen.ChamberEdit   // own chamber → editor
        docBizId != null -> Screen.AssistChamber(docBizId)             // another doctor's chamber
        orgKey != null -> {
            val kind  = orgKey.first
            // Pick the org this key belongs to, when it is known.
            val bizId = MyBizList.of(MyWork.summary.value).firstOrNull { it.key == rawKey }?.shopId
            if (bizId != null) MyWork.selectShop(kind, bizId)           // pin objects to this org
            Screen.MyBusiness(kind, bizId)
        }
        MyBizList.bankOf(rawKey) != null -> {                              // blood-bank work
            val bizId = MyBizList.of(MyWork.summary.value).firstOrNull { it.key == rawKey }?.bankId
            Screen.MyBusiness("bloodbank", bizId)
        }
        else -> Screen.MyBusiness(rawKey)    // any other key
    }
    push(dest)
}

/** Navigate to a module, leaving care-receiver mode for anything that isn't a care screen. */
fun SnapshotStateList<Screen>.push(s: Screen) {
    // resetTo bypasses this, so resetting the stack never ends care mode by itself.
    if (s !is Screen.CareFor && s !is Screen.CareDoctors) endCareMode()
    add(s)
}

fun SnapshotStateList<Screen>.resetTo(s: Screen) {
    clear(); add(s)
}

internal suspend fun route(
    context: Context, stack: SnapshotStateList<Screen>, community: MutableState<CommunityMe?>,
    profile: MutableState<Profile?>, forceOnboarding: Boolean = false,
) = stack.route(context, community, profile, forceOnboarding)

/** Open the start screen for the account you're on (or browsing signed out).
 *  The cached profile paints instantly so the start screen opens with your data,
 *  then the refreshed profile is applied only if the same account is still signed in.
 *  With [forceOnboarding] set, the current stack is kept instead of being reset. */
private suspend fun SnapshotStateList<Screen>.route(
    context: Context, community: MutableState<CommunityMe?>, profile: MutableState<Profile?>,
    forceOnboarding: Boolean = false,
) {
    val uid = AuthRepository.currentUid
    LoginGate.uid.value = uid
    if (uid == null) {
        community.value = null; MyWork.clear()
        setProfile(profile, GuestArea.load(context))
        // Guests who already picked a browse area go straight home.
        if (!forceOnboarding)
            resetTo(if (profile.value?.hasLocation == true) Screen.Main() else Screen.PickLocation)
        return
    }
    // Kept stack: reapply the org/chamber selections saved with it. A selection that
    // is already set is left as it is.
    if (forceOnboarding) ScreenSaver.shopsOf(this).forEach { (bizId, tabId) ->
        if (ShopSel.of(bizId) == null) ShopSel.set(bizId, tabId)
    }
    val repo = ProfileRepository
    val cached = repo.cached()
    if (cached == null) {
        val fresh = repo.load(uid) ?: Profile()      // signed in? a profile row must exist
        setProfile(profile, fresh)
        if (!forceOnboarding)
            resetTo(if (fresh.hasLocation) Screen.Main() else Screen.PickLocation)
        return
    }
    setProfile(profile, cached)   // paint from cache FIRST — the user sees their home
    if (!forceOnboarding) {
        resetTo(if (cached.hasLocation) Screen.Main() else Screen.PickLocation)
    }
    // Refresh, and apply only if the same account is still here. A failed refresh
    // keeps the cached profile.
    val fresh = try {
        repo.load(uid)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a subclass of CancellationException, so a timed-out load
        // counts as a failed refresh and keeps the cache, while a real cancellation still
        // propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
    // The uid is checked again after the load, so a profile fetched for an account that signed out
    // or switched meanwhile is dropped.
    if (fresh != null && AuthRepository.currentUid == uid) setProfile(profile, fresh)
}

/** Save the profile. [mode] decides which fields get written and which fields of the
 *  stored profile are updated afterwards:
 *   - [ProfileMode.BASIC] writes contact only and keeps every other field as-is.
 *   - [ProfileMode.DONOR] writes the donor block (blood group, last donation, age,
 *     weight) and keeps contact and notify as they were.
 *   - [ProfileMode.FULL] writes everything in [p].
 *  The last donation date is only taken from [p] when none was stored yet.
 *  [onSaved] runs on success with the saved profile. */
fun saveProfile(
    scope: CoroutineScope, busy: MutableState<Boolean>, errMsg: MutableState<String?>,
    profile: MutableState<Profile?>, p: Profile, mode: ProfileMode, onSaved: (Profile) -> Unit,
) {
    // When signed out, nothing runs: busy and the error stay untouched and onSaved is not called.
    val uid = AuthRepository.currentUid ?: return
    scope.launch {
        busy.value = true; errMsg.value = null
        val existing = (try {
            ProfileRepository.load(uid)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }) ?: profile.value
        // The stored last-donation date is never overwritten. A date from p is used only while
        // none exists.
        val isNewDonor = existing?.lastDonationMillis == null
        val res: Result<Unit> = try {
            when (mode) {
                ProfileMode.BASIC -> ProfileRepository.saveContact(uid, p.name, p.phone)
                ProfileMode.DONOR -> ProfileRepository.saveDonor(uid, p, isNewDonor)
                ProfileMode.FULL  -> ProfileRepository.saveBasics(uid, p, isNewDonor)
            }
            Result.success(Unit)
        } catch (e: Throwable) {
            // Same rule as the load: only a timeout becomes a save failure shown to the user.
            // Other cancellations leave the coroutine.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        if (res.isSuccess) {
            val base = existing ?: Profile()
            val saved = when (mode) {
                // Contact only — every other field (age/weight/donor/notify) untouched.
                ProfileMode.BASIC -> base.copy(name = p.name, phone = p.phone)
                ProfileMode.DONOR -> base.copy(
                    bloodGroup = p.bloodGroup, lastDonationMillis = if (isNewDonor) p.lastDonationMillis else base.lastDonationMillis,
                    birthDateMillis = p.birthDateMillis, weightKg = p.weightKg)
                ProfileMode.FULL -> base.copy(
                    name = p.name, phone = p.phone,
                    bloodGroup = p.bloodGroup, lastDonationMillis = if (isNewDonor) p.lastDonationMillis else base.lastDonationMillis,
                    birthDateMillis = p.birthDateMillis, weightKg = p.weightKg,
                    notify = p.notify)
            }
            setProfile(profile, saved)
            onSaved(saved)
        } else {
            // A failed Result always carries its exception, so exceptionOrNull() is non-null here.
            errMsg.value = tr("Couldn't save", "সেভ হয়নি") + ": " + res.exceptionOrNull()!!.userText()
        }
        busy.value = false
    }
}

/**
 * Store the profile and update the login gate's profile-ready and donor flags;
 * both flags stay false while signed out.
 */
internal fun setProfile(state: MutableState<Profile?>, p: Profile?) {
    state.value = p
    val signedIn = AuthRepository.currentUid != null
    // While signed out, both flags are false whatever profile is stored.
    LoginGate.profileReady.value = signedIn && p?.isComplete() == true
    LoginGate.isDonor.value   = signedIn && p?.isDonor() == true
}

/** For a MyBusiness page where you are staff, enter staff mode and return that org's
 *  StaffWork screen; otherwise null. */
private fun staffScreenOf(s: Screen): Screen? {
    if (s !is Screen.MyBusiness) return null
    // No membership for this kind and org means no staff screen and no change to the staff
    // session.
    val me = StaffKeys.shopMembership(MyWork.summary.value, s.kind, s.shopId) ?: return null
    StaffSession.enter(me); return Screen.StaffWork(me.kind, me.bizId)
}
