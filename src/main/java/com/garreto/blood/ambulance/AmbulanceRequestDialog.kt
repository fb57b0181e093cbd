/*
 * Builds the ambulance request sheet and the smaller pieces shown around it: destination chips,
 * checkbox rows, the live free-ambulance count, the active-request banner and the call bar. The
 * sheet keeps its form in saveable state and mirrors it into a draft through Drafts once it
 * departs from the values it opened with. It clears that draft on discard or after a successful
 * send. Two keyed effects feed the sheet: one debounces a count of free ambulances for the chosen
 * destination and fare, and the other loads up to three nearby hospitals as destinations. Every
 * caught failure becomes a null or empty result, except coroutine cancellation that is not a
 * timeout, which is rethrown so a restarted or abandoned coroutine stops instead of writing stale
 * values.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garreto.blood.R
import com.garreto.blood.account.DemoLogin
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.intOrNull
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Accepts an optional prefix of "+880", "880" or "0", then 1, a digit from 3 to 9 and exactly
 * eight more digits. For example "01712345678" matches, while "0121234567" fails on the 2 after
 * the leading 1.
 */
val AMB_PHONE = Regex("""^(\+?880|0)?1[3-9]\d{8}$""")

/** AmbLocation persisted across rotation and process death, as a JSON string. */
val AMB_LOC_SAVER = Saver<AmbLocation, String>(
    save = { l ->
        val o = JSONObject().put("d", l.district).put("u", l.upazilaId).put("n", l.unionId).put("l", l.landmark)
            .put("f", l.pointFrom).put("a", l.upazilaAuto).put("x", l.approximate)
        val p = l.point
        if (p != null) o.put("la", p.first).put("ln", p.second)
        o.toString()
    },
    restore = { s ->
        try {
            // A saved string that is not valid JSON throws here, and the catch below turns it into
            // a null restore instead of a crash.
            val o = JSONObject(s)
            // The point comes back only when both "la" and "ln" exist, matching save, which writes
            // them only for a non-null point. A blank "f" restores as null rather than as an empty
            // string.
            AmbLocation(
                o.optString("d"), o.intOrNull("u"), o.intOrNull("n"), o.optString("l"),
                if (o.has("la") && o.has("ln")) o.optDouble("la") to o.optDouble("ln") else null,
                o.optString("f").takeIf { it.isNotBlank() }, o.optBoolean("a"), o.optBoolean("x"),
            )
        } catch (e: Throwable) {
            // The cancellation rule described above: any other parse error just yields null.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    },
)

/** Dest persisted across rotation and process death; "" stands for no destination. */
val AMB_DEST_SAVER = Saver<Dest?, String>(
    save = { it?.json()?.toString() ?: "" },
    restore = { s ->
        if (s.isEmpty()) null
        else Dest.parse(
            try {
                // Malformed JSON reaches Dest.parse as null, the same argument the dialog passes
                // when a draft holds no destination.
                JSONObject(s)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
        )
    },
)

/**
 * Owns all form state itself. It reports out only through onDismiss, through onSent with the id
 * that AmbRequests.send returns, and through the optional onCallNearest.
 */
@Composable
fun AmbulanceRequestDialog(
    profile: Profile, district: String, upazilaId: Int?, initialKind: String?,
    point: Pair<Double, Double>?, ambulance: Ambulance?,
    onDismiss: () -> Unit, onSent: (String) -> Unit, onCallNearest: (() -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Restore whatever the user had typed before.
    val loaded = Drafts.rememberRead("amb", "") ?: return
    val draft = loaded.data
    // The kind the sheet opened with; a draft equal to these defaults is not saved.
    val fallback = initialKind?.takeIf { it in AmbReqTypes.ALL } ?: "any"
    // initialKind wins over the draft. A value outside AmbReqTypes.ALL at either step falls
    // through, ending at "any".
    var kind by rememberSaveable {
        mutableStateOf(
            initialKind?.takeIf { it in AmbReqTypes.ALL }
                ?: draft?.optString("kind")?.takeIf { it in AmbReqTypes.ALL }
                ?: "any"
        )
    }
    // The remembered area is only used when it matches the district (and upazila) given.
    var loc by rememberSaveable(stateSaver = AMB_LOC_SAVER) {
        // The remembered area is dropped on a district mismatch, or when an upazila was given and
        // differs. Example: district "X", upazilaId null, lastArea (X, 5, 9) gives upazila 5 and
        // union 9. With upazilaId 4 instead, lastArea is dropped, the upazila stays 4 and the
        // union is null.
        val lastArea = lastArea(ctx)?.takeIf {
            it.first == district && (upazilaId == null || it.second == upazilaId)
        }
        mutableStateOf(AmbLocation(
            district,
            upazilaId ?: lastArea?.second,
            lastArea?.third,
            draft?.optString("landmark") ?: "",
            point,
        ))
    }
    var note by rememberSaveable { mutableStateOf(draft?.optString("note") ?: "") }
    var phone by rememberSaveable {
        // A blank saved phone falls back to the profile's number, which is also what ambDraft
        // treats as the default.
        mutableStateOf(draft?.optString("phone")?.takeIf { it.isNotBlank() } ?: profile.phone)
    }
    // busy, attempted and sendError use plain remember, so a rotation resets them to idle, untried
    // and no error.
    var busy by remember { mutableStateOf(false) }
    var attempted by remember { mutableStateOf(false) }
    var sendError by remember { mutableStateOf<String?>(null) }
    var dest by rememberSaveable(stateSaver = AMB_DEST_SAVER) { mutableStateOf(Dest.parse(draft?.optJSONObject("dest"))) }
    var oxygen by rememberSaveable { mutableStateOf(draft?.optBoolean("oxygen") == true) }
    // "any", "custom" or a fare number as text.
    var budget by rememberSaveable {
        mutableStateOf(draft?.optString("budget")?.takeIf { it.isNotBlank() } ?: "any")
    }
    var customBudget by rememberSaveable { mutableStateOf(draft?.optString("custom") ?: "") }
    var includeUnknown by rememberSaveable { mutableStateOf(draft?.optBoolean("unknown") == true) }
    // With no draft, or a draft lacking the key, auto-confirm starts on.
    var autoConfirm by rememberSaveable { mutableStateOf(draft?.optBoolean("autoConfirm", true) ?: true) }
    // The optional details start open when the draft already filled any of them.
    var showMore by rememberSaveable { mutableStateOf(oxygen || budget != "any" || note.isNotBlank()) }
    // count, counting and nearby are rebuilt by the effects below, so they are not saved.
    var count by remember { mutableStateOf<FareCount?>(null) }
    var counting by remember { mutableStateOf(false) }
    var nearby by remember { mutableStateOf(emptyList<Dest>()) }
    val recent = remember { RecentDest.load(ctx) }

    val customFare = parseTaka(customBudget)
    // A budget that is neither keyword nor a number also yields no fare cap.
    val maxFare = when (budget) {
        "any" -> null
        "custom" -> customFare
        else -> budget.toIntOrNull()
    }
    // A custom fare must be a number of at least 100.
    val budgetBad = budget == "custom" && (customFare == null || customFare < 100)
    // "any" sends no car type to the count.
    val carType = kind.takeIf { it != "any" }
    // A demo account may also use the separate demo number pattern.
    val phoneOk = AMB_PHONE.matches(phone) ||
        (DemoLogin.isDemo(AuthRepository.currentUid) && Rules.DEMO_MOBILE.matches(phone))
    // Zero free ambulances blocks sending only under a fare limit. With "any", or while the count
    // is still null, the request can go out.
    val noneFree = budget != "any" && count?.count == 0

    val draftNow = ambDraft(
        kind, fallback, loc.landmark, phone, profile.phone, dest, oxygen, budget, customBudget,
        includeUnknown, note, autoConfirm,
    )?.toString()
    // Captured once, so it stays the JSON the sheet opened with: the restored draft, or null.
    val draftFirst = remember { draftNow }
    var draftChanged by remember { mutableStateOf(false) }
    // Save the draft only once it differs from what the sheet opened with.
    LaunchedEffect(draftNow) {
        // On the first run draftNow equals draftFirst, so a restored draft is not rewritten
        // unchanged. Once a change is seen draftChanged stays true, so editing back to the
        // starting values still saves them.
        if (!draftChanged && draftNow == draftFirst) return@LaunchedEffect
        draftChanged = true
        Drafts.saveLater("amb", "", draftNow?.let { JSONObject(it) })
    }
    // Discarding clears the draft before closing. The last lambda given to FormDialog closes
    // without clearing, so the draft survives that way out.
    val leave: () -> Unit = remember(onDismiss) {
        {
            Drafts.clear("amb", "")
            onDismiss()
        }
    }

    // The live count of free ambulances for the chosen destination and fare, debounced.
    LaunchedEffect(loc.district, loc.upazilaId, loc.point, carType, dest, maxFare, includeUnknown, oxygen, budgetBad) {
        // dest is read once into a local, so the null check and the query see the same value.
        val target = dest
        // With no destination or an invalid custom fare, the old number is cleared so
        // FareCountLine shows the prompt or nothing.
        if (target == null || budgetBad) {
            count = null
            counting = false
            return@LaunchedEffect
        }
        counting = true
        // A change to any key within these 350 ms restarts the effect and cancels this wait, so
        // typing a fare sends one query for the settled value.
        delay(350)
        count = try {
            AmbRequests.count(
                loc.district, loc.upazilaId, loc.point?.first, loc.point?.second, carType, target, maxFare,
                includeUnknown, oxygen,
            )
        } catch (e: Throwable) {
            // A run cancelled by a key change exits here without touching count, so only the
            // newest query writes it.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Any other failure leaves count null with counting false, which FareCountLine renders
            // as no line at all.
            null
        }
        counting = false
    }

    // Nearest hospitals as one-tap destinations; a failed lookup shows none.
    LaunchedEffect(loc.district, loc.point) {
        // Clearing first keeps hospitals from the previous district or point off screen while the
        // new lookup runs.
        nearby = emptyList()
        nearby = try {
            // Only the first list of the returned pair is used, capped at three.
            AmbPlaces.facilities(loc.district, location = loc.point).first.take(3).map { it.dest() }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
    }

    // Both the outside-dismiss lambda and the Discard button do nothing while busy, so a send in
    // flight cannot be abandoned from the sheet.
    FormDialog(
        tr("Call an ambulance", "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8 \u09a1\u09be\u0995\u09c1\u09a8"),
        { if (!busy) leave() },
        {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // A non-null draft means a stored draft was found, which ambDraft only writes when
                // it differs from the defaults.
                if (draft != null) SmallNote(tr("Restored what you typed before", "আগে যা লিখেছিলেন তা ফিরিয়ে আনা হয়েছে"))
                if (ambulance != null && onCallNearest != null) {
                    OutlinedButton(onCallNearest, Modifier.fillMaxWidth()) {
                        Text(tr("Call the nearest free one now", "সবচেয়ে কাছের খালি গাড়িকে এখনই ফোন করুন"))
                    }
                }
                // The landmark lives inside loc, so it is saved through AMB_LOC_SAVER along with
                // the area.
                OutlinedTextField(loc.landmark, { loc = loc.copy(landmark = it) }, Modifier.fillMaxWidth(),
                    label = { Text(tr("Landmark", "চেনা জায়গা")) })
                // The error waits for attempted, so a partly typed number is not flagged before
                // the first Send tap.
                OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(),
                    label = { Text(tr("Phone", "ফোন")) }, isError = attempted && !phoneOk)
                DestChoices(nearby, recent, dest) { dest = it }
                // A destination is needed before any count shows. The raise action resets the
                // budget to "any" and ignores its flag, and includeUnknown is passed as
                // deadlocked, so once unknown fares are included only "Fare not known" remains.
                FareCountLine(count, counting, dest != null, budgetBad, includeUnknown,
                    { budget = "any" }, { includeUnknown = true }, null)
                if (showMore) {
                    CheckLine(oxygen, tr("Oxygen needed", "অক্সিজেন লাগবে"), "amb_oxygen") { oxygen = it }
                    // Typing a fare switches budget to "custom", and clearing the field returns it
                    // to "any", so this field is the only way the UI sets a fare.
                    OutlinedTextField(customBudget, {
                        customBudget = it
                        budget = if (it.isBlank()) "any" else "custom"
                    }, Modifier.fillMaxWidth(), label = { Text(tr("Highest fare", "সর্বোচ্চ ভাড়া")) }, isError = budgetBad)
                    CheckLine(includeUnknown, tr("Also ambulances with no fare set", "ভাড়া ঠিক না থাকা গাড়িও"),
                        "amb_unknown") { includeUnknown = it }
                    OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text(tr("Note", "নোট")) })
                } else {
                    TextButton({ showMore = true }) { Text(tr("More details", "আরও তথ্য")) }
                }
                // The value is passed straight to AmbRequests.send and also kept in the draft.
                CheckLine(autoConfirm, tr("Send the first free one", "প্রথম খালি গাড়িটি পাঠান"), "amb_auto") {
                    autoConfirm = it
                }
                sendError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        {
            // Every tap turns on the phone error. A bad phone, an invalid custom fare, a zero
            // count under a fare limit or a missing destination returns before launching, with no
            // message beyond the field errors.
            Button(
                onClick = {
                    attempted = true
                    sendError = null
                    val target = dest
                    if (!phoneOk || budgetBad || noneFree || target == null) return@Button
                    scope.launch {
                        // busy disables Send and Discard and mutes both dismiss lambdas for the
                        // whole call.
                        busy = true
                        try {
                            val id = AmbRequests.send(
                                loc, kind, target, phone, note.trim(), oxygen, maxFare, includeUnknown, autoConfirm,
                            )
                            // The draft is cleared only after send returns an id, so a failed send
                            // keeps it for the next try.
                            Drafts.clear("amb", "")
                            onSent(id)
                        } catch (e: Throwable) {
                            // If the sheet leaves composition, its remembered scope is cancelled,
                            // and the rethrow stops that from showing as a send error.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            // A failure without a message still shows a fixed text.
                            sendError = e.message ?: tr("Could not send", "পাঠানো যায়নি")
                        } finally {
                            // Runs on success, failure and cancellation alike, so Send never stays
                            // disabled.
                            busy = false
                        }
                    }
                },
                enabled = !busy,
            ) { Text(tr("Send request", "অনুরোধ পাঠান")) }
        },
        {
            // Goes through leave, so the draft is cleared as well.
            TextButton(leave, enabled = !busy) { Text(tr("Discard", "বাতিল")) }
        },
        draft != null,
        { if (!busy) onDismiss() },
    )
}

/**
 * Draws a labelled chip group of at most three places, or nothing when none has a label.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DestChoiceGroup(label: String, list: List<Dest>, dest: Dest?, tag: String, onPick: (Dest) -> Unit) {
    // Blank labels are dropped before take(3), so a blank entry does not push a real place out of
    // the three.
    val shown = list.filter { it.label().isNotBlank() }.take(3)
    if (shown.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    Column(Modifier.testTag(tag), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = cs.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            shown.forEachIndexed { i, d ->
                val selected = d == dest
                // Tags are the group tag plus index, such as "amb_near_0". A chip is highlighted
                // when it equals the current dest by ==.
                Surface(Modifier.testTag("${tag}_$i").clickable { onPick(d) }, shape = RoundedCornerShape(50),
                    color = if (selected) cs.primaryContainer else cs.surfaceVariant) {
                    Text(d.label(), Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (selected) cs.onPrimaryContainer else cs.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** One-tap destinations: nearby hospitals, then places this device went before. */
@Composable
fun DestChoices(nearby: List<Dest>, recent: List<Dest>, dest: Dest?, onPick: (Dest) -> Unit) {
    // The nearby group comes first, then the recent group. Either vanishes when empty, and a place
    // in both lists is highlighted in both.
    DestChoiceGroup(tr("Nearby hospitals", "\u0995\u09be\u099b\u09c7\u09b0 \u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2"),
        nearby, dest, "amb_near", onPick)
    DestChoiceGroup(tr("Where you went before", "\u0986\u0997\u09c7 \u0997\u09bf\u09af\u09bc\u09c7\u099b\u09bf\u09b2\u09c7\u09a8"),
        recent, dest, "amb_recent", onPick)
}

/** A full-width tappable row with a checkbox. */
@Composable
fun CheckLine(checked: Boolean, text: String, tag: String, onChange: (Boolean) -> Unit) {
    // A row tap sends !checked, while the checkbox sends its own new value, so both paths reach
    // onChange with the flipped state.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }.testTag(tag), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** How many free ambulances this fare reaches. */
@Composable
fun FareCountLine(count: FareCount?, busy: Boolean, keyboard: Boolean, blocked: Boolean, deadlocked: Boolean, onRaise: (Boolean) -> Unit, onUnknown: () -> Unit, onFindAgency: (() -> Unit)?) {
    val cs = MaterialTheme.colorScheme
    // The branches run in order: no destination gives the prompt, an unknown count gives a
    // progress note only while busy, then a positive count or the zero panel.
    if (!keyboard) {
        SmallNote(tr("Choose where to go to see how many are free.",
            "\u0995\u09af\u09bc\u099f\u09be \u0996\u09be\u09b2\u09bf \u0997\u09be\u09a1\u09bc\u09bf \u0986\u099b\u09c7 \u09a6\u09c7\u0996\u09a4\u09c7 \"\u0995\u09cb\u09a5\u09be\u09af\u09bc \u09af\u09be\u09ac\u09c7\u09a8\" \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8\u0964"))
    } else if (count == null) {
        // When count is null and nothing is running, as after a failed query, no line is drawn.
        if (busy) SmallNote(tr("Counting\u2026", "\u0997\u09cb\u09a8\u09be \u09b9\u099a\u09cd\u099b\u09c7\u2026"))
    } else if (count.count > 0) {
        // The night suffix is added only when the result says night fares were counted.
        Surface(Modifier.fillMaxWidth().testTag("amb_count"), shape = RoundedCornerShape(12.dp), color = cs.secondaryContainer) {
            Text(
                tr("${count.count} free ambulance(s) within this fare",
                    "\u098f\u0987 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 " + num(count.count) +
                        "\u099f\u09be \u0996\u09be\u09b2\u09bf \u0997\u09be\u09a1\u09bc\u09bf \u0986\u099b\u09c7") +
                    if (count.night) tr(" (night fare included)", " (\u09b0\u09be\u09a4\u09c7\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b8\u09b9)") else "",
                Modifier.padding(12.dp), color = cs.onSecondaryContainer, style = MaterialTheme.typography.bodyMedium)
        }
    } else {
        // The zero case offers ways out: raise the fare, include ambulances with no fare set, and
        // optionally find an agency.
        Surface(Modifier.fillMaxWidth().testTag("amb_count"), shape = RoundedCornerShape(12.dp), color = cs.errorContainer) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr("No free ambulance at this fare nearby.", "এই ভাড়ায় কাছে কোনো খালি গাড়ি নেই।"),
                    color = cs.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The blocked flag is passed through to onRaise. The button is hidden when
                    // deadlocked.
                    if (!deadlocked) Button(onClick = { onRaise(blocked) }) { Text(tr("Raise the fare", "ভাড়া বাড়ান")) }
                    OutlinedButton(onUnknown) { Text(tr("Fare not known", "ভাড়া জানা নেই")) }
                }
                if (onFindAgency != null) TextButton(onFindAgency) { Text(tr("Find an agency", "এজেন্সি খুঁজুন")) }
            }
        }
    }
}

/** The draft of the request sheet, or null while it still equals the defaults it opened with. */
fun ambDraft(
    kind: String, startKind: String, landmark: String, phone: String, profilePhone: String, dest: Dest?,
    oxygen: Boolean, budget: String, custom: String, unknown: Boolean, note: String, autoConfirm: Boolean = true,
): JSONObject? {
    // autoConfirm is not part of the default check, so toggling it alone still yields null and no
    // draft. Example: kind equal to startKind, blank landmark, phone equal to the profile's, no
    // destination, budget "any" and every box unchecked return null.
    if (kind == startKind && landmark.isBlank() && phone == profilePhone && dest == null && !oxygen &&
        budget == "any" && custom.isBlank() && !unknown && note.isBlank()
    ) return null
    // A missing destination is written as JSONObject.NULL, so the key is present, and
    // optJSONObject("dest") reads it back as null.
    return JSONObject().put("kind", kind).put("landmark", landmark).put("phone", phone)
        .put("dest", dest?.json() ?: JSONObject.NULL).put("oxygen", oxygen).put("budget", budget)
        .put("custom", custom).put("unknown", unknown).put("note", note).put("autoConfirm", autoConfirm)
}

/**
 * The order matters. An open request with no quotes falls through to the generic line, and a null
 * driver shows a generic word instead of a name.
 */
fun ambTitle(status: String, driver: String?, count: Int): String = when {
    status == "open" && count > 0 -> tr("A driver offered a fare \u2014 choose now",
        "\u099a\u09be\u09b2\u0995\u09c7\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac \u098f\u09b8\u09c7\u099b\u09c7 \u2014 \u098f\u0996\u09a8\u0987 \u09a6\u09c7\u0996\u09c1\u09a8")
    status == "accepted" -> tr("${driver ?: "Ambulance"} is coming",
        "${driver ?: "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8"} \u0986\u09b8\u099b\u09c7")
    status == "arrived" -> tr("${driver ?: "Ambulance"} has arrived",
        "${driver ?: "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8"} \u09aa\u09cc\u0981\u099b\u09c7\u099b\u09c7")
    else -> tr("Your ambulance request is running",
        "\u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8\u09c7\u09b0 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u099a\u09b2\u099b\u09c7")
}

/** Whether the host is at least RESUMED, and a counter bumped on every resume. */
@Composable
fun rememberResumeTick(): Pair<Boolean, Int> {
    val owner = LocalLifecycleOwner.current
    // Starts from the current state, so the first frame is right before any event arrives.
    var active by remember { mutableStateOf(owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    var tick by remember { mutableIntStateOf(0) }
    // Keyed on the owner: a new owner removes the old observer before adding one to the new
    // lifecycle.
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, event ->
            active = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            // Only ON_RESUME bumps the counter, so a caller keying an effect on the tick reruns it
            // on each resume.
            if (event == Lifecycle.Event.ON_RESUME) tick += 1
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }
    return active to tick
}

/** The request the caller is waiting on right now. */
@Composable
fun ActiveRequestBanner(r: AmbReq, onOpen: () -> Unit) {
    // A blank driver name becomes null, so the title falls back to the generic word. The number of
    // quotes is the size of the quotes list.
    ActiveRequestBanner(
        r.status,
        r.ambulance?.name?.takeIf { it.isNotBlank() },
        r.quotes.size,
        onOpen,
    )
}

@Composable
fun ActiveRequestBanner(status: String, driver: String?, quotes: Int, onOpen: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // An open request with offers needs a choice, so it is shown in the error colours.
    val urgent = status == "open" && quotes > 0
    val c = if (urgent) cs.errorContainer else cs.tertiaryContainer
    val fg = if (urgent) cs.onErrorContainer else cs.onTertiaryContainer
    Surface(Modifier.fillMaxWidth().clickable(onClick = onOpen), shape = RoundedCornerShape(16.dp), color = c) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_ambulance, null, Modifier.size(24.dp), fg)
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(ambTitle(status, driver, quotes), color = fg, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall)
                Text(tr("Tap to see", "\u09a6\u09c7\u0996\u09a4\u09c7 \u099a\u09be\u09aa\u09c1\u09a8"), color = fg,
                    style = MaterialTheme.typography.bodySmall)
            }
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), fg)
        }
    }
}

/** The call button, an optional secondary button beside it, and the nearest free ambulance under it. */
@Composable
fun AmbulanceCallBar(ambulance: Ambulance?, eta: String?, onRequest: () -> Unit, onLeave: (() -> Unit)?) {
    val cs = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The whole left row is one click target. Its 56 dp minimum height matches the More
            // button beside it.
            Row(Modifier.weight(1f).heightIn(min = 56.dp).clip(RoundedCornerShape(16.dp))
                .background(cs.primary).clickable(onClick = onRequest)
                .padding(horizontal = 14.dp, vertical = 10.dp).testTag("amb_request"),
                verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(36.dp).clip(CircleShape).background(cs.onPrimary),
                    contentAlignment = Alignment.Center) {
                    AppIcon(R.drawable.ic_ambulance, null, Modifier.size(20.dp), cs.primary)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(tr("Call an ambulance", "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8 \u09a1\u09be\u0995\u09c1\u09a8"),
                        color = cs.onPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Text(tr("All free ones nearby at once",
                        "\u0995\u09be\u099b\u09c7\u09b0 \u0996\u09be\u09b2\u09bf \u0997\u09be\u09a1\u09bc\u09bf\u0997\u09c1\u09b2\u09cb\u09a4\u09c7 \u098f\u0995\u09b8\u09be\u09a5\u09c7"),
                        color = cs.onPrimary, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            if (onLeave != null) {
                OutlinedButton(onLeave, Modifier.height(56.dp), shape = RoundedCornerShape(16.dp)) {
                    Text(tr("More", "আরও"))
                }
            }
        }
        // The nearest-free line appears only when both an ambulance and an ETA text are given.
        if (ambulance != null && eta != null) {
            Text(tr("Call: nearest free \u2014 ",
                "\u09ab\u09cb\u09a8: \u09b8\u09ac\u099a\u09c7\u09af\u09bc\u09c7 \u0995\u09be\u099b\u09c7\u09b0 \u0996\u09be\u09b2\u09bf \u2014 ") + eta,
                color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 2,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}
