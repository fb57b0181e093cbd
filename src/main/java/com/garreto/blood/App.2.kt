package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.GuestArea
import com.garreto.blood.account.LoginGate
import com.garreto.blood.account.ProfileMode
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.work.MyBizList
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffKeys
import com.garreto.blood.work.StaffSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

fun SnapshotStateList<Screen>.openMainTab(revision: MutableIntState, index: Int) {
    // Pop down to the root and replace it rather than clearing, so the stack never becomes empty.
    // this[0] needs at least one entry.
    while (size > 1) removeAt(lastIndex)
    this[0] = Screen.Main(index)
    // The revision rises by one on every call, so it changes even when the root already was this
    // tab.
    setRevision(revision, revision(revision) + 1)
}

/** Open a My-Work entry by its key: reset to the work tab, enter or leave staff mode,
 *  then push the page that owns the work.
 *  The owner page lands exactly one level above the work tab, so pressing Back from
 *  it goes straight to My Work. */
fun SnapshotStateList<Screen>.openWorkPage(revision: MutableIntState, rawKey: String) {
    while (size > 1) removeAt(lastIndex)
    this[0] = Screen.Main(4)
    setRevision(revision, revision(revision) + 1)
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

/** Open the start screen for the account you're on (or browsing signed out).
 *  The cached profile paints instantly so the start screen opens with your data,
 *  then the refreshed profile is applied only if the same account is still signed in.
 *  With [forceOnboarding] set, the current stack is kept instead of being reset. */
private suspend fun SnapshotStateList<Screen>.route(
    context: Context, community: MutableState<CommunityMe?>, profile: MutableState<Profile?>,
    forceOnboarding: Boolean = false,
) {
    val uid = AuthRepository.getCurrentUid()
    LoginGate.uid.value = uid
    if (uid == null) {
        setCommunityMe(community, null); MyWork.clear()
        setProfile(profile, GuestArea.load(context))
        // Guests who already picked a browse area go straight home.
        if (!forceOnboarding)
            resetTo(if (profileState(profile)?.hasLocation == true) Screen.Main() else Screen.PickLocation)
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
    if (fresh != null && AuthRepository.getCurrentUid() == uid) setProfile(profile, fresh)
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
    val uid = AuthRepository.getCurrentUid() ?: return
    scope.launch {
        setBusy(busy, true); setErrorMsg(errMsg, null)
        val existing = (try {
            ProfileRepository.load(uid)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }) ?: profileState(profile)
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
            setErrorMsg(errMsg, tr("Couldn't save", "সেভ হয়নি") + ": " + res.exceptionOrNull()!!.userText())
        }
        setBusy(busy, false)
    }
}

/**
 * Store the profile and update the login gate's profile-ready and donor flags;
 * both flags stay false while signed out.
 */
private fun setProfile(state: MutableState<Profile?>, p: Profile?) {
    setProfileState(state, p)
    val signedIn = AuthRepository.getCurrentUid() != null
    // While signed out, both flags are false whatever profile is stored.
    LoginGate.profileReady.value = signedIn && p?.isComplete() == true
    LoginGate.isDonor().value   = signedIn && p?.isDonor() == true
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
