package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.featureOn
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.HomeCare
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.garreto.blood.community.BadgeState
import com.garreto.blood.community.Community
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberTime
import com.garreto.blood.doctor.ChamberTimes
import com.garreto.blood.doctor.HomeVisitSettings
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Provider
import com.garreto.blood.pay.PayReauth
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * State and actions of the provider's chamber and home-care form.
 *
 * It holds no Activity: what needs a context (the toast) is handed in at the
 * call site. [scope] is the caller's, so work in flight is cancelled with it.
 *
 * The checks return the part that is wrong along with the message.
 */
class ChamberForm(
    val type: String,
    val profile: Profile,
    private val scope: CoroutineScope,
) {
    // Load state of the provider record.
    var loaded by mutableStateOf(false)
    var loadError by mutableStateOf<String?>(null)
    var retry by mutableIntStateOf(0)

    // Whether the provider is listed and takes appointments.
    var listed by mutableStateOf(true)
    var takes by mutableStateOf(true)

    val specialties = mutableStateListOf<String>()
    var degrees by mutableStateOf("")
    var gender by mutableStateOf("")
    var photo by mutableStateOf<String?>(profile.photo)
    /**
     * A save refused for a missing photo sets this back to false.
     */
    var hasPhoto by mutableStateOf(!profile.photo.isNullOrBlank())
    var photoBusy by mutableStateOf(false)

    // The home-care phone as loaded, to tell when it is changed.
    var loadedPhone by mutableStateOf("")
    val chambers = mutableStateListOf<Chamber>()
    var home by mutableStateOf(HomeVisitSettings())
    var oldChamber by mutableStateOf<String?>(null)
    var editToken by mutableStateOf<String?>(null)
    var homeAgreed by mutableStateOf(false)
    var system by mutableStateOf("allopathy")

    // Saving. One flag, so a second tap cannot start the save twice.
    var busy by mutableStateOf(false)
    var problem by mutableStateOf<FormProblem?>(null)
    var pickFor by mutableStateOf<Int?>(null)
    var pickUpazila by mutableStateOf(false)
    // Set when a save is refused for an unverified phone or needs re-authentication.
    var verifyPhone by mutableStateOf(false)
    var reauth by mutableStateOf(false)
    var preview by mutableStateOf(false)
    var choosingType by mutableStateOf(false)
    // The community badge being edited, if any.
    var badgeEdit by mutableStateOf<BadgeState?>(null)

    // Index of the open chamber; a save that finds a problem opens that chamber.
    var openChamber by mutableIntStateOf(0)

    var againOn by mutableStateOf(false)
    var homeOn by mutableStateOf(false)
    var onlineOn by mutableStateOf(false)
    var systemsSwitch by mutableStateOf(false)
    var proPayAll by mutableStateOf(false)

    val nurse: Boolean get() = type == "nurse"

    val hospitalType: Boolean get() = type == "doctor"

    /**
     * Only the doctor type can have systems on.
     */
    val systemsOn: Boolean get() = hospitalType && systemsSwitch

    // Whether the online chamber option applies to this provider.
    val onlineType: Boolean get() = onlineOn && (
        Practice.onlineCapable(type)
            || (type in ONLINE_ADD_TYPES && (
                proPayAll || (chambers.isNotEmpty() && chambers.any { it.online })
            ))
        )

    /** Whether this provider type offers home care and the option is on. */
    val homeCapable: Boolean get() =
        homeOn && (type in HOME_PROVIDER_TYPES || type == "physio" && Practice.on("pro_physio"))

    /**
     * Whether the home-care number this page would save is not the one that
     * was loaded.
     */
    val homePhoneChanged: Boolean get() = homeCapable
        && home.enabled
        // With nothing loaded this is a first number, not a change.
        && loadedPhone.isNotBlank()
        // Compare the last ten digits rather than the formatted strings.
        && loadedPhone.filter { it.isDigit() }.takeLast(10) !=
            home.phone.filter { it.isDigit() }.takeLast(10)

    // MARK: - check

    fun check(): FormProblem? {
        // When home care is off or not offered, none of the home checks below apply.
        val homeVisit = homeCapable && home.enabled

        if (specialties.isEmpty()) {
            return FormProblem(tr("Choose at least one specialty", "অন্তত একটা বিশেষজ্ঞতা বেছে নিন"), PROFILE)
        }

        // A provider with home care switched on may have no chamber at all; a nurse who may give
        // home care keeps none.
        if (!homeVisit && !(nurse && homeCapable) && chambers.isEmpty()) {
            return FormProblem(tr("Add a chamber", "অন্তত একটা চেম্বার যোগ করুন"), CHAMBER)
        }

        // Custom places need a name of at least 3 and an address of at least 5 characters after
        // trimming, plus a district.
        if (chambers.any { it.custom && (it.hospitalName.trim().length < 3 || it.district.isBlank() || it.address.trim().length < 5) }) {
            return FormProblem(tr("Write the place name, district and address", "জায়গার নাম, জেলা আর ঠিকানা লিখুন"), CHAMBER)
        }

        // At most one online chamber.
        if (chambers.count { it.online } > 1) {
            return FormProblem(tr("Keep only one online chamber", "অনলাইন চেম্বার একটাই রাখা যায়"), CHAMBER)
        }

        if (chambers.any { c -> c.slots.any { it.days.isEmpty() } }) {
            return FormProblem(tr("Choose the days for each chamber", "প্রতিটা চেম্বারে কোন কোন বার বসেন বেছে নিন"), CHAMBER)
        }
        // A slot needs both a start and an end, and they must differ.
        if (chambers.any { c ->
                c.slots.any { it.start.isBlank() || it.end.isBlank() || it.end == it.start }
            }) {
            return FormProblem(tr("Set the start and end time for each chamber", "প্রতিটা চেম্বারের শুরু আর শেষের সময় দিন"), CHAMBER)
        }
        // The provider's own chambers must not overlap. Nurses are not checked.
        if (!nurse) {
            ChamberTimes.clash(chambers)?.let { (a, b, day) ->
                val anotherChamber = if (a === b) null else b.label
                return FormProblem(
                    ChamberTimes.clashText(a.label, anotherChamber, day), CHAMBER
                )
            }
        }

        // Each chamber needs a fee unless No fee is ticked.
        if (chambers.any { it.fee.isBlank() && !it.noFee }) {
            return FormProblem(tr("Enter the fee for each chamber, or tick \"No fee\"", "প্রতিটা চেম্বারে ফি দিন, অথবা \"ফি চাই না\" টিক দিন"), CHAMBER)
        }

        // The revisit fee and days go together and must stay in range.
        if (chambers.any { revisitHalf(it) }) {
            return FormProblem(tr("Give both the revisit fee and within how many days", "আবার এলে ফি আর কত দিনের মধ্যে — দুটোই দিন"), CHAMBER)
        }
        if (chambers.any { revisitDaysBad(it) }) {
            return FormProblem(tr("Within 1 to 365 days", "১ থেকে ৩৬৫ দিনের মধ্যে দিন"), CHAMBER)
        }
        if (chambers.any { revisitFeeBad(it) }) {
            return FormProblem(tr("Fee if again: up to 100,000 Tk", "আবার এলে ফি: ১,০০,০০০ টাকার মধ্যে"), CHAMBER)
        }

        // Online chambers have their own checks.
        chambers.firstNotNullOfOrNull { OnlineChambers.problem(it) }?.let { msg ->
            return FormProblem(msg, CHAMBER)
        }

        if (homeVisit && home.services.isEmpty()) {
            return FormProblem(tr("Choose the services you provide at home", "বাসায় কোন কোন সেবা দেন বেছে নিন"), HOME)
        }

        // With no times set, one empty time stands in, so the days are still asked for.
        val visitTimes = home.times.ifEmpty { listOf(ChamberTime()) }
        if (homeVisit && visitTimes.any { it.days.isEmpty() }) {
            return FormProblem(tr("Choose the days you visit homes", "কোন কোন বার বাসায় যান বেছে নিন"), HOME)
        }
        if (homeVisit && home.times.any { it.start.isBlank() || it.end.isBlank() || it.end == it.start }) {
            return FormProblem(
                tr("Set the start and end time for home visits", "বাসায় যাওয়ার শুরু আর শেষের সময় দিন"), HOME
            )
        }
        if (homeVisit && ChamberTimes.clashSlots(home.times)) {
            return FormProblem(
                tr("Two home-visit times overlap on the same day", "বাসায় যাওয়ার দুটো সময় একই বারে মিলে যাচ্ছে"),
                HOME,
            )
        }
        if (homeVisit && home.fee.isBlank() && !home.noFee) {
            return FormProblem(tr("Enter the home care fee, or tick \"No fee\"", "বাসায় সেবার ফি দিন, অথবা \"ফি চাই না\" টিক দিন"), HOME)
        }
        if (homeVisit && !Rules.isMobile(home.phone)) {
            return FormProblem(tr("Enter a valid mobile number for home care", "বাসায় সেবার জন্য সঠিক মোবাইল নম্বর দিন"), HOME)
        }
        if (homeVisit && !homeAgreed) {
            return FormProblem(tr("Please accept the home care terms", "বাসায় সেবার শর্তে সম্মতি দিন"), HOME)
        }
        // Either a base location or at least one upazila is needed.
        if (homeVisit && !home.hasBase && home.upazilaIds.isEmpty()) {
            return FormProblem(tr("Set your current location or choose upazilas for home care", "বাসায় সেবার জন্য বর্তমান লোকেশন দিন অথবা উপজেলা বেছে নিন"), HOME)
        }
        return null
    }

    /**
     * True when exactly one of the revisit fee and days is set, e.g. a fee of 500 with no days.
     * Online and no-fee chambers, or againOn off, skip all three revisit rules.
     */
    private fun revisitHalf(c: Chamber): Boolean =
        againOn && !c.online && !c.noFee && (c.feeAgain == null) != (c.againDays == null)
    /**
     * 0 and 366 fail; 1 and 365 pass.
     */
    private fun revisitDaysBad(c: Chamber): Boolean =
        againOn && !c.online && !c.noFee && c.againDays != null && c.againDays !in 1..365
    /**
     * 100,000 itself is allowed.
     */
    private fun revisitFeeBad(c: Chamber): Boolean =
        againOn && !c.online && !c.noFee && c.feeAgain != null && c.feeAgain > 100_000

    /**
     * Applies the same per-chamber rules as check, so the index matches the message it gave.
     */
    private fun chamberWithProblem(): Int? {
        // The first chamber that fails the first check any chamber fails, taken in check's order,
        // with the first of a clashing pair between the times and the fee.
        val before = listOf<(Chamber) -> Boolean>(
            { c -> c.custom && (c.hospitalName.trim().length < 3
                || c.district.isBlank() || c.address.trim().length < 5) },
            { c -> c.slots.any { it.days.isEmpty() } },
            { c -> c.slots.any { it.start.isBlank() || it.end.isBlank() || it.end == it.start } },
        )
        for (rule in before) {
            val blocked = chambers.indexOfFirst(rule)
            if (blocked >= 0) return blocked
        }
        // indexOf gives -1 if the chamber is not in the list, which becomes null here.
        if (!nurse) ChamberTimes.clash(chambers)?.let { (a, _, _) -> return chambers.indexOf(a).takeIf { it >= 0 } }
        val after = listOf<(Chamber) -> Boolean>(
            { c -> c.fee.isBlank() && !c.noFee },
            { c -> revisitHalf(c) },
            { c -> revisitDaysBad(c) },
            { c -> revisitFeeBad(c) },
            { c -> OnlineChambers.problem(c) != null },
        )
        for (rule in after) {
            val blocked = chambers.indexOfFirst(rule)
            if (blocked >= 0) return blocked
        }
        return null
    }

    // MARK: - save / load

    /** Runs [block] in the form's scope. */
    fun launch(block: suspend CoroutineScope.() -> Unit) {
        // The job belongs to the caller's scope and is cancelled with it.
        scope.launch(block = block)
    }

    /**
     * Opens the community badge for editing. With [withSystem], a badge with
     * no system takes the form's.
     */
    fun editBadge(withSystem: Boolean) {
        scope.launch {
            val badge: Result<BadgeState?> = try {
                Result.success(Community.me().badge)
            } catch (e: Throwable) {
                // A timeout is also a CancellationException, so it is singled out and kept as a
                // failure to show, while any other cancellation is rethrown to end the coroutine.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            badge.onSuccess { state ->
                if (state != null) {
                    // With a null badge, badgeEdit is left as it was.
                    badgeEdit = if (withSystem) {
                        // Only a blank system is replaced; a system already on the badge is kept.
                        state.copy(system = if (state.system.isBlank()) system else state.system)
                    } else {
                        state
                    }
                }
            }
            // Errors carry no part, so no section is pointed at.
            badge.exceptionOrNull()?.let { problem = FormProblem(userText(it)) }
        }
    }

    /**
     * Loads the badge and the provider record. Returns the error text of the
     * provider read, or null once the form is loaded.
     */
    suspend fun load(): String? {
        val badge: Result<BadgeState?> = try {
            Result.success(Community.me().badge)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        badge.onSuccess { b ->
            if (b != null) {
                gender = b.gender
                degrees = b.degrees
            }
        }

        var error: String? = null
        val mine: Result<Provider?> = try {
            Result.success(Appointments.mine())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        mine.onSuccess { p ->
            p ?: return@onSuccess
            // A blank token is kept as null.
            editToken = p.editToken.takeIf { it.isNotBlank() }
            system = Practice.system(p.system)
            listed = p.listed
            takes = p.appointments
            specialties.clear()
            specialties.addAll(p.specialties)
            // The badge was read first, so its degrees and gender win; the provider record only
            // fills what the badge left blank.
            if (degrees.isBlank()) degrees = p.degrees
            if (gender.isBlank()) gender = p.gender
            chambers.clear()
            // Only chambers tied to a hospital, custom or online are editable here; any other
            // chamber is dropped from the list.
            chambers.addAll(
                p.chambers.filter { it.hospitalId != null || it.custom || it.online }
            )
            // The name of the first dropped chamber is kept, so it can still be shown.
            oldChamber = p.chambers.firstOrNull { it.hospitalId == null && !it.custom && !it.online }?.hospitalName
            p.homeVisit?.let { h ->
                home = h
                loadedPhone = h.phone
                // Loaded home care that is on and has a phone counts as already agreed, so the
                // terms need not be accepted again.
                homeAgreed = h.enabled && h.phone.isNotBlank()
            }
        }
        mine.exceptionOrNull()?.let { error = userText(it) }

        // Only the provider read decides loading. A failed badge read is dropped, and no provider
        // record still counts as loaded with the defaults.
        if (error == null) loaded = true
        loadError = error
        return error
    }

    /**
     * Saves the form. With [quiet] the toast is shown only when appointments
     * were cancelled.
     */
    fun save(context: Context, onSaved: () -> Unit, quiet: Boolean = false) {
        // The check runs on every tap that is not blocked by busy; busy is set only once the form
        // passes.
        if (busy) return
        problem = check()
        // This runs before the early return so the chamber with the problem is already open when
        // the message shows.
        if (problem?.part == CHAMBER) chamberWithProblem()?.let { openChamber = it }
        if (problem != null) return
        busy = true
        scope.launch {
            val result: Result<Int> = try {
                // A nurse is saved as not listed and not taking appointments, with no chambers.
                // Home care is sent only when the provider type offers it.
                Result.success(
                    Appointments.save(
                        listed && !nurse, takes && !nurse, specialties.toList(),
                        if (nurse) emptyList() else chambers.toList(), if (homeCapable) home else null,
                        editToken,
                    )
                )
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result
                .onSuccess { cancelled ->
                    if (!quiet || cancelled > 0) {
                        // A save that cancelled appointments keeps the toast up longer.
                        Toast.makeText(
                            context, savedText(cancelled),
                            if (cancelled > 0) Toast.LENGTH_LONG else Toast.LENGTH_SHORT,
                        ).show()
                    }
                    // Reloading after a save refreshes loadedPhone and editToken, so
                    // homePhoneChanged reads false until the number is edited again. onSaved runs
                    // only after this reload.
                    load()
                    onSaved()
                }
                .onFailure { e ->
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    when {
                        (e as? ServerError)?.code == "phone_unverified" -> verifyPhone = true
                        PayReauth.needed(e) -> reauth = true
                        (e as? ServerError)?.code == "photo_required" -> {
                            // The server wants a photo, so the form stops counting one as present
                            // and points at the home care part.
                            hasPhoto = false
                            problem = FormProblem(userText(e), HOME)
                        }

                        (e as? ServerError)?.code == "chamber_overlap" ->
                            problem = FormProblem(userText(e), CHAMBER)

                        else -> problem = FormProblem(userText(e))
                    }
                }
            busy = false
        }
    }

    /** The text shown after a save that cancelled [cancelled] appointments. */
    fun savedText(cancelled: Int): String = if (cancelled > 0) {
        tr(
            "${cancelled.num()} upcoming appointment(s) no longer fit and were " +
                "cancelled. Patients were told.",
            "সামনের ${cancelled.num()}টা অ্যাপয়েন্টমেন্ট আর মেলে না, তাই বাতিল হয়েছে। " +
                "রোগীদের জানানো হয়েছে।"
        )
    } else tr("Saved.", "সেভ হয়েছে।")

    // MARK: - part names

    companion object {
        const val CHAMBER = "chamber"
        const val HOME = "home"
        const val PROFILE = "profile"

        /** Types that may add an online chamber though not online-capable themselves. */
        val ONLINE_ADD_TYPES = setOf("nutritionist", "trainer")

        // Any part name other than profile and chamber reads as home care.
        fun partName(p: String): String = when (p) {
            PROFILE -> tr("Profile", "প্রোফাইল")
            CHAMBER -> tr("Chamber", "চেম্বার")
            else -> tr("Home care", "বাসায় সেবা")
        }

        /** Label for a jump to the named part. */
        fun goTo(p: String) = tr("Go to ${partName(p).lowercase()}", "${partName(p)}-এ যান")
    }
}

/**
 * Loads [form] unless it is already loaded; runs again whenever the form or its retry counter changes.
 */
@Composable
fun ChamberFormLoad(form: ChamberForm) {
    // Bumping retry restarts the effect so a failed load can run again; a form that is already
    // loaded is skipped.
    LaunchedEffect(form, form.retry) { if (!form.loaded) form.load() }
}

/**
 * Remembers the chamber form of the given [type] for a doctor [profile] and applies the current feature switches.
 */
@Composable
fun rememberChamberForm(type: String, profile: Profile): ChamberForm {
    val context = LocalContext.current; val scope = rememberCoroutineScope()
    remember { Areas.ensure(context) }                  // runs once for this composition

    // Keyed only on type, so a changed profile keeps the existing form and its loaded state.
    val form = remember(type) { ChamberForm(type, profile, scope) }
    // These are set on every recomposition, outside remember, so the form always holds the current
    // switch values.
    form.againOn = featureOn("chamber_again_fee")
    form.homeOn = HomeCare.rememberOn()
    form.onlineOn = OnlineGate.chamber()
    form.systemsSwitch = Practice.rememberOn("practice_systems")
    form.proPayAll = featureOn("pro_pay_all")
    return form
}
