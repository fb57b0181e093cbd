/*
 * Shows the notification settings: a master switch, per-category switches filtered by feature
 * availability, a night-pause switch, an always-on account row and a link to system settings.
 * Preferences load from NotifyPrefsApi on first composition and on each retry. Each toggle is
 * applied to local state at once and then saved on a module-wide scope. Only the latest successful
 * answer replaces the local prefs, while a failed save rolls back only its own field. Every time
 * prefs are replaced, syncNearby runs so the profile's notify flag matches the blood_nearby
 * category.
 */
package com.garreto.blood.notify

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.calls.CallAvailability
import com.garreto.blood.calls.CallBlocksRow
import com.garreto.blood.calls.CallsFullScreenRow
import com.garreto.blood.calls.rememberFeatureOn
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import com.garreto.blood.work.MyWork
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Per-category notification switches.
//
// Every toggle is applied at once; a rejected save reverts only its own key,
// and only while that key still holds the value the save wrote.
private const val ALL = "all"

// Saves run on their own scope so leaving the screen doesn't cancel the write.
private val notifySaveScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * Callers get onProfileChanged only when the blood_nearby value differs from profile.notify, after
 * a load, an optimistic change, an acknowledged save or a revert.
 */
@Composable
fun NotifySettingsSection(
    profile: Profile,
    onProfileChanged: (Profile) -> Unit,
    // Shown under the nearby-requests row while it is on.
    nearbyExtras: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Latest values, read by the save coroutine when its answer arrives.
    val latestProfile = rememberUpdatedState(profile)
    val latestOnProfileChanged = rememberUpdatedState(onProfileChanged)
    // Null until the first load succeeds; while null, change() does nothing and the spinner or
    // load error is shown instead of the category rows.
    var prefs by remember { mutableStateOf<NotifyPrefs?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var saveError by remember { mutableStateOf<String?>(null) }
    // Bumped by "try again" to reload.
    var reload by remember { mutableIntStateOf(0) }
    // Bumped per change; only the latest save's answer is applied.
    var opSeq by remember { mutableIntStateOf(0) }
    // Category awaiting confirmation before it is turned off.
    var confirm by remember { mutableStateOf<String?>(null) }

    // Applies the change locally, then saves it. A failed save reverts only
    // its own key, and only if that key still holds the value it wrote.
    fun change(
        allOn: Boolean? = null,
        cat: String? = null,
        catValue: Boolean = false,
        quiet: Boolean? = null,
    ) {
        // Toggles made before the first load are dropped; the master switch is disabled then
        // anyway, because its enabled argument is current != null.
        val before = prefs ?: return
        // Only one field changes per call, checked in the order allOn, quiet, category; the else
        // branch needs cat to be non-null, and every caller that passes neither allOn nor quiet
        // supplies one.
        val next = when {
            allOn != null -> before.copy(all = allOn)
            quiet != null -> before.copy(quiet = quiet)
            else -> before.with(cat!!, catValue)
        }
        // The new value is written before the network call, so the switch moves immediately and
        // the nearby flag follows it.
        prefs = next
        syncNearby(latestProfile, latestOnProfileChanged, next)
        // seq is captured after the bump; a later change raises opSeq, so this save's answer no
        // longer matches it.
        opSeq++
        val seq = opSeq
        // The remembered states are captured by the closure, so writes after the screen is left
        // land in state nobody reads.
        notifySaveScope.launch {
            val result = try {
                // Only the changed field is sent; for example, turning "messages" off sends
                // set(null, {messages=false}, null).
                Result.success(NotifyPrefsApi.set(allOn, if (cat != null) mapOf(cat to catValue) else emptyMap(), quiet))
            } catch (e: Throwable) {
                // Real cancellation is rethrown so the scope can cancel the job, but a timeout is
                // treated as an ordinary failed save.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { acknowledged ->
                saveError = null
                // With two quick toggles (seq 1 and 2), an answer for 1 arriving after 2 began is
                // ignored, so it cannot undo 2's optimistic value; saveError is still cleared.
                if (seq == opSeq) {
                    prefs = acknowledged; syncNearby(latestProfile, latestOnProfileChanged, acknowledged)
                }
            }
            // The failure path does not check seq; it reverts from the current prefs, not from the
            // value this call wrote.
            if (result.exceptionOrNull() != null) {
                val base = prefs
                if (base != null) {
                    val repaired = when {
                        // Example: quiet went false to true and the save failed; if prefs still
                        // has quiet=true it goes back to false, but if the user already switched
                        // it back, prefs is kept as is.
                        allOn != null -> if (base.all == allOn) base.copy(all = before.all) else base
                        quiet != null -> if (base.quiet == quiet) base.copy(quiet = before.quiet) else base
                        base.isOn(cat!!) == catValue -> base.with(cat, before.isOn(cat))
                        else -> base
                    }
                    prefs = repaired; syncNearby(latestProfile, latestOnProfileChanged, repaired)
                    // The message stays until any later save succeeds, even after the switches
                    // show the reverted value.
                    saveError = tr("Couldn't save. Check your internet.", "সেভ হয়নি, ইন্টারনেট দেখুন।")
                }
            }
        }
    }

    // Keyed on reload, so it runs once on entry and again each time "Try again" bumps the counter.
    LaunchedEffect(reload) {
        // Clearing the error first drops the UI back to the spinner while the retry runs.
        loadError = null
        val result = try {
            Result.success(NotifyPrefsApi.get())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { p ->
            prefs = p
            syncNearby(latestProfile, latestOnProfileChanged, p)
        }
        result.exceptionOrNull()?.let { e ->
            loadError = e.userText(tr("Couldn't load. Check your internet.", "লোড হয়নি, ইন্টারনেট দেখুন।"))
        }
    }

    // Never render "off" from a not-yet-loaded value.
    val current = prefs
    // While loading, the master switch shows on but disabled, so a not-yet-known value never
    // appears as off.
    val on = current?.all ?: true

    // Master switch; turning it off needs confirmation.
    SwitchRow(
        tr("All notifications", "সব নোটিফিকেশন"),
        if (on) tr("Choose below what you want to hear about", "নিচে বেছে নিন কোন খবর পাবেন")
        else tr("Off: only account and security messages", "বন্ধ: শুধু অ্যাকাউন্ট আর নিরাপত্তার খবর আসবে"),
        on, current != null,
        { if (!it) confirm = ALL else change(allOn = true) },
        leadingIcon = R.drawable.ic_notifications, testKey = "all",
    )

    // Three states: not loaded with an error shows the message and a retry, loaded shows the
    // switches, and anything else is still loading and shows a spinner.
    if (current == null && loadError != null) {
        Column(
            Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            ErrorText(loadError)
            TextButton(onClick = { reload++ }) { Text(tr("Try again", "আবার চেষ্টা")) }
        }
    } else if (current != null) {
        // A failed save stays visible while the switches show the reverted value.
        if (saveError != null) {
            Column(Modifier.padding(horizontal = 16.dp)) {
                ErrorText(saveError)
            }
        }
        HorizontalDivider()
        val businessHealth = MyWork.has
        // Only an explicit false from CallAvailability hides calls; a null value counts as
        // available, and the calls_audio feature must also be on.
        val callsOn = !(CallAvailability.enabled.value == false) && rememberFeatureOn("calls_audio")
        val chatOn = featureOn("chat")
        // Filtering keeps SETTABLE's order; a category with no rule here is always shown.
        for (c in NotifyCats.SETTABLE.filter { c ->
            when (c) {
                "business" -> businessHealth
                "calls" -> callsOn
                "messages" -> chatOn
                "blood_camp" -> Features.on("blood_camps")
                else -> true
            }
        }) {
            val v = current.isOn(c)
            // Category rows are enabled only while the master switch is on; when it is off they
            // keep showing their own value, dimmed.
            SwitchRow(
                NotifyCats.label(c),
                NotifyCats.description(c),
                v, on,
                {
                    // Turning off a category listed in CONFIRM_OFF opens the dialog instead of
                    // saving; turning any category on saves directly.
                    if (!it && c in NotifyCats.CONFIRM_OFF) confirm = c
                    else change(cat = c, catValue = it)
                },
                testKey = c,
            )
            // Extras appear only while both the category and the master switch are on.
            if (c == "blood_nearby" && v && on) nearbyExtras()
            // The ring option only for users who have an ambulance.
            if (c == "ambulance" && v && on && MyWork.summary.value.ambulances.isNotEmpty()) {
                AmbRingRow()
            }
            if (c == "calls" && v && on) CallsFullScreenRow()
            // The blocks row is shown whenever the calls category is listed, whatever its switch
            // value.
            if (c == "calls") CallBlocksRow()
        }

        // Night pause is enabled only while the master switch is on and saves through change(quiet
        // = v).
        SwitchRow(
            quietTitle(), quietSub(),
            current.quiet, on,
            { v -> change(quiet = v) },
            testKey = "quiet",
        )

        // Always on; shown so the row explains itself.
        SwitchRow(
            NotifyCats.label("account"), NotifyCats.description("account"),
            true, false, {}, dimmed = false, testKey = "account",
        )
    } else {
        Row(
            Modifier.fillMaxWidth().padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top,
        ) { CircularProgressIndicator(Modifier.size(24.dp)) }
    }

    // Opens the system notification settings.
    HorizontalDivider()
    // This row is shown in every state, including loading and load failure.
    ListItem(
        headlineContent = { Text(tr("System notification settings", "সিস্টেমের নোটিফিকেশন সেটিংস")) },
        supportingContent = {
            Text(tr("Emergency calls must sound and flash. Your phone may have muted them; allow them there.",
                "জরুরি কল শব্দ করে আর ফ্ল্যাশ করে। ফোন মিউট করে রাখতে পারে, সেখানে অনুমতি দিন।"))
        },
        leadingContent = { AppIcon(R.drawable.ic_webmd, null) },
        trailingContent = { Text("↗") },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable { Notifier.openSystemSettings(context) },
    )

    // c is either ALL or a category key; confirming maps it to change(allOn = false) or change(cat
    // = c, catValue = false), while dismissing changes nothing because no value was applied yet.
    confirm?.let { c ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text(if (c == ALL) allOffTitle() else tr("You won't get urgent news. Sure?", "জরুরি খবর পাবেন না — নিশ্চিত?")) },
            text = { Text(if (c == ALL) allOffText() else "${NotifyCats.label(c)}: ${NotifyCats.description(c)}") },
            confirmButton = {
                TextButton(onClick = {
                    confirm = null
                    change(allOn = if (c == ALL) false else null, cat = if (c == ALL) null else c, catValue = false)
                }) { Text(tr("Yes, turn off", "হ্যাঁ, বন্ধ করুন")) }
            },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text(tr("Cancel", "না")) } },
        )
    }
}

@Composable
private fun AmbRingRow() {
    val context = LocalContext.current
    // Read once from AmbRing when the row first appears; toggles are written straight to AmbRing
    // and never go through NotifyPrefsApi or the confirm dialog.
    var on by remember { mutableStateOf(AmbRing.enabled(context)) }
    SwitchRow(
        tr("Ring for new calls", "নতুন ডাকে ফোনের মতো বাজবে"),
        tr("30 seconds, its own sound, when your ambulance is free. Follows the phone's Do Not Disturb.",
            "গাড়ি খালি থাকলে ৩০ সেকেন্ড, নিজের শব্দে। ফোনের Do Not Disturb মানে।"),
        on, true,
        { on = it; AmbRing.setEnabled(context, it) }, testKey = "amb_ring",
    )
}

// Toggle row: the whole row toggles; dimmed rows are drawn at reduced alpha.
@Composable
private fun SwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    leadingIcon: Int? = null,
    dimmed: Boolean = !enabled,
    testKey: String? = null,
) {
    // The test tag carries the state; toggleable gives the row switch semantics.
    val rowModifier = Modifier
        .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
        .alpha(if (dimmed) 0.6f else 1f)
        .then(if (testKey != null) Modifier.testTag("notify_${testKey}_${if (checked) "on" else "off"}") else Modifier)
    // The test tag joins the key and state; for example, testKey "quiet" with checked=true gives
    // "notify_quiet_on". The account row passes dimmed=false, so it is disabled yet drawn at full
    // alpha.
    ListItem(
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        leadingContent = leadingIcon?.let { icon -> { AppIcon(icon, null) } },
        trailingContent = {
            // The row handles the toggle; the Switch only shows the state.
            Switch(checked = checked, onCheckedChange = null, enabled = enabled)
        },
        modifier = rowModifier,
    )
}

// Says what is lost and what still gets through.
fun allOffTitle() = tr("Turn off all notifications?", "সব নোটিফিকেশন বন্ধ করবেন?")

/**
 * Used as the dialog body when the master switch is turned off.
 */
fun allOffText() = tr(
    "Emergency blood calls, news of an ambulance you called, calls and messages: nothing will reach your phone. Only account and security messages will.",
    "জরুরি রক্তের আহ্বান, আপনার ডাকা অ্যাম্বুলেন্সের খবর, কল আর মেসেজ — কিছুই ফোনে আসবে না। শুধু অ্যাকাউন্ট আর নিরাপত্তার খবর আসবে।",
)

fun quietTitle() = tr("Night pause", "রাতের বিরতি")
/**
 * The text describes the pause window to the user; this file only sends the quiet flag, and the
 * window is not applied here.
 */
fun quietSub() = tr(
    "11 pm to 7 am, reminders and general news wait until morning. Calls, ambulance, blood requests and news of your ongoing work always come.",
    "রাত ১১টা থেকে সকাল ৭টা মনে করানো আর সাধারণ খবর সকালে আসবে। কল, অ্যাম্বুলেন্স, রক্তের রিকোয়েস্ট আর আপনার চলমান কাজের খবর সবসময় আসবে।",
)

// Keeps the profile's notify flag in step with the blood_nearby category.
private fun syncNearby(
    latestProfile: State<Profile>,
    latestOnProfileChanged: State<(Profile) -> Unit>,
    prefs: NotifyPrefs,
) {
    // Example: blood_nearby off while profile.notify is true calls back with notify=false; when
    // the two already match, nothing is called.
    val nearby = prefs.isOn("blood_nearby")
    if (latestProfile.value.notify != nearby) {
        // Reading through State objects lets a save finishing after recomposition use the newest
        // profile and callback, not the ones captured at launch.
        latestOnProfileChanged.value(latestProfile.value.copy(notify = nearby))
    }
}
