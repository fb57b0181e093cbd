/*
 * Compose UI for safety check-ins: someone heading out on a visit picks who is told, starts an
 * outing with a due-back time, then reports back or pushes the time later, while other users open
 * a join link and can later stop watching. Each composable keeps its own remembered state and
 * loads through SafetyApi in a LaunchedEffect keyed by a reload counter; retry rows and successful
 * actions bump that counter to fetch again, and a supplied initial value skips only the first
 * load. Most actions set a busy flag, run in the remembered coroutine scope and show the error's
 * userText on failure. SafetyHost reads SafetyNav state to decide whether the join and watching
 * screens appear.
 */
package com.garreto.blood.doctor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Sends [text] through the system share chooser. FLAG_ACTIVITY_NEW_TASK lets a context that is not
 * an activity start it. Any exception thrown while building or starting the intent is dropped, so
 * a failed share shows nothing to the user.
 */
internal fun shareText(context: Context, text: String) {
    try {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(
            Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    } catch (e: Throwable) {
        // Cancellation is rethrown so coroutine cancellation still propagates.
        // TimeoutCancellationException is a subclass of CancellationException, so it is excluded
        // here and handled like any other failure; every catch block below uses the same rule.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

/**
 * Puts [text] on the clipboard, capturing the outcome in a Result so that the toast below depends
 * only on the copy not throwing.
 */
internal fun copyText(context: Context, text: String) {
    val copied = try {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // "link" is the clip's label, not its content; the content is [text].
        cm?.setPrimaryClip(ClipData.newPlainText("link", text))
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // The toast only follows a copy that did not throw.
    copied.onSuccess { Toast.makeText(context, SafetyText.copied(), Toast.LENGTH_SHORT).show() }
}

/** True when the server reports the join link as no longer valid. */
fun safetyLinkGone(e: Throwable): Boolean =
    e is ServerError && e.code == "link_gone"

/** The time of day at [ts], and whether it falls on a whole hour. */
internal fun timeWhole(ts: Long): Pair<String, Boolean> {
    // The display string comes from HomeWhen while the whole-hour test uses the minute from
    // Rules.dhakaHourMinute. For example, a time of 14:00 gives (its text, true) and 14:30 gives
    // (its text, false).
    val t = HomeWhen.timeAt(ts)
    val whole = Rules.dhakaHourMinute(ts).second == 0
    return t to whole
}

// Titles skipped when picking the first word of a name.
private val HONORIFICS = setOf(
    "মোঃ", "মোছাঃ", "মো.", "মোসাঃ", "ডা.", "ডাঃ",
    "mr.", "mrs.", "ms.", "dr.", "md.", "md",
)

/** The first word of [name] that is not a title; the whole trimmed name when there is none. */
fun safetyFirstName(name: String): String {
    // Trimming first keeps the split from producing an empty leading word.
    val t = name.trim()
    val words = if (t.contains(Regex("\\s+"))) t.split(Regex("\\s+")) else listOf(t)
    // Words are lower-cased with Locale.ROOT before the lookup, so "Dr." matches "dr.". For
    // example, "Md. Rahim Uddin" skips "md." and returns "Rahim". A name made only of titles, such
    // as "Dr.", falls back to the trimmed name, and a blank name yields an empty string.
    return words.firstOrNull { it.isNotBlank() && it.lowercase(Locale.ROOT) !in HONORIFICS }
        ?: name.trim()
}

/** The check-in card for a visit ([onGo] set) or for an outing in progress. Loads the caller's
 *  state unless [initial] is given and nothing asked for a reload. */
@Composable
private fun SafetyCard(onGo: (() -> Unit)?, initial: SafetyMine?, reloadKey: Int, key: String) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Seeded from [initial] only on the first composition; a later change to [initial] does not
    // replace a value already held.
    var mine by remember { mutableStateOf(initial) }
    var reload by remember { mutableIntStateOf(0) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    var laterPick by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    // Reruns when the local retry counter, the caller's [reloadKey] or [key] changes. The first
    // run is skipped only when [initial] is given and both counters are zero, and that test
    // ignores [key], so a new key alone does not fetch while those conditions hold. For example,
    // passing reloadKey 1 forces a fetch even with [initial] set.
    LaunchedEffect(reload, reloadKey, key) {
        if (initial != null && reload == 0 && reloadKey == 0) return@LaunchedEffect
        try {
            mine = SafetyApi.mine()
            loadErr = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadErr = e.userText()
        }
    }

    val m = mine
    // Until some state is loaded, the card renders nothing, or a retry row if the load failed.
    if (m == null) {
        loadErr?.let { failed ->
            Box(Modifier.fillMaxWidth().testTag("safety_card_failed")) {
                // Retry clears the error and bumps the counter so the effect above runs again.
                LoadFailedRow(failed, {
                    loadErr = null
                    reload++
                })
            }
        }
        return
    }

    val cs = MaterialTheme.colorScheme
    // A pending contact is treated as no contact, and an outing counts as active only while its
    // status is "out".
    val contact = m.contact?.takeIf { !it.pending }
    val active = m.active?.takeIf { it.status == "out" }
    // In outing-only mode (no [onGo]) the card disappears when nothing is in progress.
    if (onGo == null && active == null) return

    Surface(
        Modifier.fillMaxWidth().testTag("safety_card"),
        shape = RoundedCornerShape(14.dp),
        color = cs.primaryContainer,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (active != null) {
                SafetyOutCard(active)
                ErrorText(err)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        {
                            // The busy flag ignores taps while a request is in flight; after a
                            // successful back call the counter bump refetches, so the card
                            // reflects what the server now reports.
                            if (!busy) {
                                busy = true
                                err = null
                                scope.launch {
                                    try {
                                        SafetyApi.back()
                                        loadErr = null
                                        reload++
                                    } catch (e: Throwable) {
                                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                        err = e.userText()
                                    }
                                    busy = false
                                }
                            }
                        },
                        Modifier.weight(1f).testTag("safety_back"),
                    ) { Text(SafetyText.imBack()) }
                    OutlinedButton({ laterPick = true }, Modifier.weight(1f).testTag("safety_later")) {
                        Text(SafetyText.later())
                    }
                }
                // The share button appears only when the contact is reached by link, because only
                // then is the outing text passed on by the user.
                if (contact?.mode == "link") {
                    OutlinedButton({ shareText(context, SafetyText.outShare(active)) }, Modifier.fillMaxWidth()) {
                        Text(SafetyText.share())
                    }
                }
            } else if (onGo != null) {
                Text(SafetyText.beforeGo(), fontWeight = FontWeight.Bold, color = cs.onPrimaryContainer)
                // Names the confirmed contact under the prompt when a name is known.
                contact?.name?.let {
                    Text(SafetyText.newPerson(it), fontSize = 13.sp, color = cs.onPrimaryContainer)
                }
                OutlinedButton(onGo, Modifier.fillMaxWidth().testTag("safety_go")) {
                    Text(SafetyText.leaving())
                }
            }
        }
    }

    // The dialog reads the raw active outing, not the "out"-filtered one used by the card.
    val out = m.active
    if (laterPick && out != null) {
        // Dismissal is refused while the extend call runs, so the dialog stays up to show its
        // result or error.
        CardDialog(onDismiss = { if (!busy) laterPick = false }, tag = "safety_later_pick") {
            Text(SafetyText.whenBack(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            ErrorText(err)
            OutlinedButton(
                {
                    if (!busy) {
                        busy = true
                        err = null
                        scope.launch {
                            try {
                                // The new due time is one hour (3,600,000 ms) past whichever is
                                // later, the current due time or now. For example, due 14:00 at
                                // 14:20 gives 15:20, while due 14:00 at 13:00 gives 15:00.
                                SafetyApi.extend(maxOf(out.backBy, System.currentTimeMillis()) + 3_600_000L)
                                // The dialog closes only on success; on failure it stays open and
                                // shows err, which is the same error state the card uses.
                                laterPick = false
                                reload++
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                err = e.userText()
                            }
                            busy = false
                        }
                    }
                },
                Modifier.fillMaxWidth(),
            ) { Text(SafetyText.later()) }
        }
    }
}

/** The screen that starts a check-in for booking [b]. */
@Composable
fun SafetyGoScreen(
    b: HomeBooking,
    onBack: () -> Unit,
    initial: SafetyMine? = null,
    now: Long = System.currentTimeMillis(),
    onDone: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Runs Areas.ensure once for as long as this screen stays in composition, not on every
    // recomposition.
    remember { Areas.ensure(context) }
    var mine by remember { mutableStateOf(initial) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // Saveable values survive configuration changes; the default outing length is two hours from
    // now.
    var hours by rememberSaveable { mutableIntStateOf(2) }
    var backAt by rememberSaveable { mutableStateOf<Long?>(null) }
    var started by rememberSaveable { mutableStateOf(false) }
    // A blank booking district is stored as null rather than as an empty string.
    var district by rememberSaveable { mutableStateOf(b.district.ifBlank { null }) }
    var upazila by rememberSaveable { mutableStateOf(b.upazilaId) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var shareLink by remember { mutableStateOf<String?>(null) }

    // Same load pattern as the card: skipped only on the first run when [initial] was supplied.
    LaunchedEffect(reload) {
        if (initial != null && reload == 0) return@LaunchedEffect
        try {
            mine = SafetyApi.mine()
            loadErr = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadErr = e.userText()
        }
    }

    // An explicitly picked time wins over the hour count from now.
    val backBy = backAt ?: (hours * 3_600_000L + now)

    // [now] is a default parameter evaluated at each call, so unless a caller passes it, the due
    // time computed above follows the clock on every recomposition.
    HomePage(b.patientName, onBack, "safety_go") {
        val m = mine
        // Only an outing whose status is "out" switches the screen to the in-progress view.
        val out = m?.active?.takeIf { it.status == "out" }
        when {
            m == null -> loadErr?.let { failed ->
                LoadFailedRow(failed, {
                    loadErr = null
                    reload++
                })
            }
            // The in-progress view shows once an outing was started here or the server already
            // reports one; started is saveable, so a recreated screen does not fall back to setup.
            started || out != null -> {
                out?.let { SafetyOutCard(it) }
                shareLink?.let { SafetyLinkBox(it) }
                OutlinedButton(onDone, Modifier.fillMaxWidth().testTag("safety_go_done")) {
                    Text(HomeBookText.back())
                }
            }
            else -> {
                // Passes loaded = true with the fetched state so the setup part neither repeats
                // the contact fetch nor fetches for its own outing card.
                SafetySetupPart(m.contact, true, m)
                // Only the formatted time is used here; the whole-hour flag is ignored.
                val (at, _) = timeWhole(backBy)
                Text(SafetyText.backAt(at), fontWeight = FontWeight.Bold)
                OutlinedButton(
                    {
                        // Clearing any picked time makes the hour count apply again; each tap adds
                        // one hour, for example from 2 to 3 hours after now.
                        backAt = null
                        hours += 1
                    },
                    Modifier.fillMaxWidth().testTag("safety_go_later"),
                ) { Text(SafetyText.later()) }
                ErrorText(err)
                OutlinedButton(
                    {
                        if (!busy) {
                            busy = true
                            err = null
                            scope.launch {
                                try {
                                    // The start call returns the saved outing and an optional
                                    // share link. The outing is copied into the loaded state so
                                    // the in-progress view can show it without another fetch.
                                    val (saved, link) = SafetyApi.start(SafetyApi.startBody(b.id, district, upazila, backBy))
                                    mine = mine?.copy(active = saved)
                                    shareLink = link
                                    started = true
                                } catch (e: Throwable) {
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                    err = e.userText()
                                }
                                busy = false
                            }
                        }
                    },
                    Modifier.fillMaxWidth().testTag("safety_go_start"),
                ) { Text(SafetyText.leaving()) }
            }
        }
    }
}

/** Shows the join and watching screens when [SafetyNav] asks for them. */
@Composable
fun SafetyHost() {
    // Both screens read SafetyNav state, so they can be shown together; closing one resets only
    // its own state value.
    val join = SafetyNav.join.value
    if (join != null) {
        SafetyJoinScreen(join, onClose = { SafetyNav.join.value = null })
    }
    if (SafetyNav.watch.value) {
        SafetyWatchingScreen(onBack = { SafetyNav.watch.value = false })
    }
}

/** The screen opened from a join link: who asked to be watched, and the answer. */
@Composable
fun SafetyJoinScreen(token: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf<String?>(null) }
    var gone by remember { mutableStateOf(false) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }

    // Rerunning on the login uid means a guest who signs in gets the preview loaded without
    // reopening the link.
    LaunchedEffect(token, LoginGate.uid.value, reload) {
        // Guests never fetch, so the screen stays empty for them.
        if (LoginGate.isGuest()) return@LaunchedEffect
        try {
            name = SafetyApi.joinPreview(token)
            gone = false
            loadErr = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // An expired or used link gets its own message instead of a retry row, since retrying
            // cannot succeed.
            if (safetyLinkGone(e)) gone = true else loadErr = e.userText()
        }
    }

    HomePage(HomeBookText.back(), onClose, "safety_join") {
        val who = name
        val failed = loadErr
        // The gone message takes priority over a load error, which takes priority over the
        // preview; while loading, nothing is shown.
        when {
            gone -> Text(SafetyText.linkGone(), fontSize = 15.sp, modifier = Modifier.testTag("safety_join_gone"))
            failed != null -> LoadFailedRow(failed, {
                loadErr = null
                reload++
            })
            who != null -> {
                // Only the first non-title word of the requester's name is shown.
                Text(SafetyText.joinTitle(safetyFirstName(who)), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                ErrorText(err)
                OutlinedButton(
                    {
                        if (!busy) {
                            busy = true
                            err = null
                            scope.launch {
                                try {
                                    SafetyApi.join(token)
                                    // Success closes the screen through the caller; a failure
                                    // keeps it open with the error.
                                    onClose()
                                } catch (e: Throwable) {
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                    err = e.userText()
                                }
                                busy = false
                            }
                        }
                    },
                    Modifier.fillMaxWidth().testTag("safety_join_yes"),
                ) { Text(SafetyText.agree()) }
            }
        }
    }
}

/** A link with copy and share buttons. */
@Composable
fun SafetyLinkBox(link: String, title: String? = null) {
    val context = LocalContext.current
    // Shows the raw link text above the copy and share buttons.
    HomeBox(Modifier.testTag("safety_link_box")) {
        title?.let { Text(it, fontWeight = FontWeight.Bold) }
        Text(link, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ copyText(context, link) }, Modifier.weight(1f)) { Text(SafetyText.copy()) }
            OutlinedButton({ shareText(context, link) }, Modifier.weight(1f)) { Text(SafetyText.share()) }
        }
    }
}

/** An outing in progress: who, where, when they left and when they are due back. */
@Composable
internal fun SafetyOutCard(o: SafetyOut) {
    val cs = MaterialTheme.colorScheme
    // An overdue outing switches the card to the "warn" tone.
    HomeCard(
        Modifier.testTag("safety_out_card"), !o.overdue, if (o.overdue) "warn" else null,
        padding = 16.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LetterAvatar(o.name, 48.dp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(o.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The status line and its colour both follow the overdue flag, with the warn
                // tone's first colour used when overdue.
                Text(
                    if (o.overdue) SafetyText.notPressed() else SafetyText.outNow(),
                    color = if (o.overdue) homeTone("warn").first else cs.primary,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Three equal-width tiles built from label-to-value pairs: area, departure time and
            // due-back time.
            listOf(
                SafetyText.areaBox() to o.area,
                SafetyText.left() to HomeWhen.timeAt(o.startedAt),
                SafetyText.backBy() to HomeWhen.timeAt(o.backBy),
            ).forEach { (label, value) ->
                Surface(
                    Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    color = cs.surfaceContainerLow,
                ) {
                    Column(Modifier.padding(8.dp)) {
                        Text(label, fontSize = 12.sp, color = cs.onSurfaceVariant)
                        Text(value, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        Text(
            SafetyText.youAreTold(), Modifier.padding(top = 6.dp),
            color = cs.onSurfaceVariant, fontSize = 13.sp,
        )
    }
}

/** The caller's outing in progress, if any. */
@Composable
fun SafetyOutNow(mine: SafetyMine? = null, key: String = "") {
    // Outing-only card: with no go action and reloadKey fixed at 0, it fetches unless [mine] is
    // supplied.
    SafetyCard(null, mine, 0, key)
}

/** Choosing who is told about check-ins: an account holder or anyone with a link. Replacing
 *  a confirmed account contact is asked first. */
@Composable
fun SafetySetupPart(
    initial: SafetyContact? = null, loaded: Boolean = false, mine: SafetyMine? = null,
) {
    val scope = rememberCoroutineScope()
    var contact by remember { mutableStateOf(initial) }
    // Stays false until a contact load succeeds, unless the caller says the contact is already
    // loaded.
    var ready by remember { mutableStateOf(loaded) }
    var err by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var choice by rememberSaveable { mutableStateOf<String?>(null) }
    var invite by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var saveErr by remember { mutableStateOf<String?>(null) }
    var removing by remember { mutableStateOf(false) }
    var replacing by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(reload) {
        // A caller that already loaded the contact skips the first fetch; retries still fetch.
        if (loaded && reload == 0) return@LaunchedEffect
        try {
            contact = SafetyApi.contactGet()
            ready = true
            err = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }

    // Saves a contact mode. The server returns the saved contact and an optional invite link;
    // success records the mode as the choice and closes any pending replacement prompt.
    fun set(mode: String) {
        if (busy) return
        busy = true
        saveErr = null
        scope.launch {
            try {
                val (saved, link) = SafetyApi.contactSet(mode)
                contact = saved
                invite = link
                choice = mode
                replacing = null
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                saveErr = e.userText()
            }
            busy = false
        }
    }

    // The confirmed account contact that a new choice would replace.
    val name = contact?.takeIf { it.mode == "account" && !it.pending }?.name
    // With a confirmed account contact, the chosen mode is parked in replacing, which opens the
    // confirm dialog below; otherwise the mode is saved at once.
    val choose: (String) -> Unit = { mode ->
        if (name != null) {
            saveErr = null
            replacing = mode
        } else {
            set(mode)
        }
    }

    Column(
        Modifier.fillMaxWidth().testTag("safety_setup"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The current outing, if any, is shown above the setup form.
        SafetyOutNow(mine)
        // The early return leaves only the column's content; the dialogs further down are still
        // evaluated.
        if (!ready) {
            err?.let { LoadFailedRow(it, { reload++ }) }
            return@Column
        }

        Text(SafetyText.intro(), fontSize = 15.sp)
        val c = contact
        // A link contact gets the generic link label, and an account contact gets its name or the
        // invite placeholder when no name is known.
        val contactLabel = c?.let { if (it.mode == "link") SafetyText.linkEach() else it.name ?: SafetyText.invite() }
        if (c != null) {
            HomeCard(Modifier.testTag("safety_contact"), padding = 14.dp) {
                Text(contactLabel.orEmpty(), fontWeight = FontWeight.Bold)
                if (c.pending) Text(SafetyText.invitePending(), fontSize = 13.sp)
                TextButton(
                    {
                        saveErr = null
                        removing = true
                    },
                    Modifier.testTag("safety_contact_remove"),
                ) { Text(SafetyText.remove()) }
            }
        }
        Text(
            if (c != null) SafetyText.chooseOther() else SafetyText.whom(),
            fontSize = 16.sp, fontWeight = FontWeight.Bold,
        )
        // The highlighted option is the user's unsaved pick, else the saved mode, else "account".
        // For example, with no contact and no pick, the account option is shown selected.
        val chosenMode = choice ?: c?.mode ?: "account"
        HomeRadioCard(
            SafetyText.accountTitle(), SafetyText.accountSub(),
            chosenMode == "account", { choice = "account" }, "safety_mode_account",
        ) {
            invite?.let { SafetyLinkBox(it, SafetyText.sendInvite()) }
            // Saving is ignored while a request runs or a replacement confirm is open.
            OutlinedButton({ if (!busy && replacing == null) choose("account") }, Modifier.fillMaxWidth()) {
                Text(HomeSetText.save())
            }
        }
        HomeRadioCard(
            SafetyText.linkTitle(), SafetyText.linkSub(),
            chosenMode == "link", { choice = "link" }, "safety_mode_link",
        ) {
            OutlinedButton({ if (!busy && replacing == null) choose("link") }, Modifier.fillMaxWidth()) {
                // Reads "keep" when link mode is already the saved mode.
                Text(if (c?.mode == "link") SafetyText.keep() else HomeSetText.save())
            }
        }
        // The error is hidden here while the confirm dialog is open, because that dialog shows
        // saveErr itself.
        ErrorText(if (replacing == null) saveErr else null)
        if (name != null) {
            Text(
                SafetyText.newPerson(name), Modifier.testTag("safety_new_person"),
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
            )
        }
        Text(SafetyText.reminder(name), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }

    val r = replacing
    // The prompt is shown only while a confirmed account contact exists; a successful save clears
    // replacing and closes it.
    if (r != null && name != null) {
        HomeConfirm(
            SafetyText.chooseOtherAsk(),
            SafetyText.newPerson(name),
            if (r == "link") SafetyText.keep() else SafetyText.sendInvite(),
            busy, saveErr, { if (!busy) replacing = null }, false,
            onYes = { set(r) },
        )
    }

    if (removing && contact != null) {
        // Builds the same label as contactLabel above, with an empty string when no contact is
        // left.
        val who = contact?.let { if (it.mode == "link") SafetyText.linkEach() else it.name ?: SafetyText.invite() } ?: ""
        HomeConfirm(
            SafetyText.removeAsk(), SafetyText.removeText(who), SafetyText.remove(),
            busy, saveErr, { if (!busy) removing = false },
            onYes = {
                busy = true
                scope.launch {
                    try {
                        // On success the contact and any invite link are cleared and the dialog
                        // closes; on failure the dialog shows saveErr.
                        SafetyApi.contactRemove()
                        contact = null
                        invite = null
                        removing = false
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        saveErr = e.userText()
                    }
                    busy = false
                }
            },
        )
    }
}

/** The check-in card shown on a visit booking. */
@Composable
fun SafetyVisitCard(b: HomeBooking, onGo: () -> Unit, mine: SafetyMine? = null, reloadKey: Int = 0) {
    // The booking id is the card's key; as the card's load rule shows, a new key alone does not
    // fetch when [mine] is given and reloadKey is 0.
    SafetyCard(onGo, mine, reloadKey, b.id)
}

/** A button to the watching screen, shown only while somebody is being watched. */
@Composable
fun SafetyWatchRow() {
    // Nothing is shown while the feature is off or the user is a guest.
    if (!featureOn("safety_checkin") || LoginGate.isGuest()) return
    var people by remember { mutableStateOf(0) }
    // Re-count whenever the watching screen opens or closes.
    val open = SafetyNav.watch.value
    // The count is refreshed each time the watching screen opens or closes, so stopping someone
    // there can hide this row.
    LaunchedEffect(open) {
        try {
            people = SafetyApi.watching().people.size
        } catch (e: Throwable) {
            // A failed count leaves the previous value, initially 0, which keeps the row hidden.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
    if (people > 0) {
        OutlinedButton(
            { SafetyNav.watch.value = true },
            Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("safety_watch_row"),
        ) {
            Text(SafetyText.watching())
        }
    }
}

/** The people the caller is watching, each with a way to stop. */
@Composable
fun SafetyWatchingScreen(
    onBack: () -> Unit,
    initial: SafetyWatching? = null,
    now: Long = System.currentTimeMillis(),
) {
    val scope = rememberCoroutineScope()
    // Each person is an (id, name) pair, used as p.first and p.second below.
    var w by remember { mutableStateOf(initial) }
    var err by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var stop by remember { mutableStateOf<Pair<String, String>?>(null) } // (id, name)
    var stopBusy by remember { mutableStateOf(false) }
    var stopErr by remember { mutableStateOf<String?>(null) }

    // Skips only the first fetch when [initial] was supplied.
    LaunchedEffect(reload) {
        if (initial != null && reload == 0) return@LaunchedEffect
        try {
            w = SafetyApi.watching()
            err = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }

    HomePage(SafetyText.profile(), onBack, "safety_watching") {
        val data = w
        val failed = err
        // No data gives a retry row on error and nothing while loading; an empty list gives the
        // "not yet" text; otherwise one card per person.
        when {
            data == null -> failed?.let {
                LoadFailedRow(it, {
                    err = null
                    reload++
                })
            }
            data.people.isEmpty() -> Text(
                SafetyText.notYet(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
            )
            else -> data.people.forEach { p ->
                HomeCard(Modifier.testTag("safety_person")) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        LetterAvatar(p.second, 48.dp)
                        Spacer(Modifier.width(12.dp))
                        Text(p.second, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // Opens the stop confirmation for this person.
                        TextButton({
                            stopErr = null
                            stop = p.first to p.second
                        }) {
                            Text(SafetyText.stopYes(), color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
    stop?.let { (id, name) ->
        HomeConfirm(
            SafetyText.stopAsk(), SafetyText.stopText(name), SafetyText.stopYes(),
            stopBusy, stopErr, { if (!stopBusy) stop = null },
            onYes = {
                stopBusy = true
                scope.launch {
                    stopErr = null
                    try {
                        // On success the dialog closes and the list is refetched; on failure it
                        // stays open showing stopErr.
                        SafetyApi.leave(id)
                        stop = null
                        reload++
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        stopErr = e.userText()
                    }
                    stopBusy = false
                }
            },
        )
    }
}
