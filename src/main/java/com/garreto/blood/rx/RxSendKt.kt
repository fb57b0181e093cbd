/*
 * Runs the flow that sends a prescription to a lab or a pharmacy. rxSendGate checks login first.
 * RxSendFlow then goes from picking a prescription in RxPickDialog to a lab or pharmacy send
 * dialog, or to a photo order, and reports the result as an RxSent. RxSendFlow holds the chosen
 * prescription and the photo state, and its early returns mean at most one of its dialogs is
 * composed at a time. PharmacySendDialog fetches the shop's current option before it offers online
 * ordering or a shop pickup, and each load or send failure is kept in state and shown through
 * SendErrorCard.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Practice
import com.garreto.blood.pharmacy.Pharmacy
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * A logged-in user with a ready profile runs then at once. A guest, or a profile that is not ready
 * yet, takes the login path instead: close is called first, so the calling UI is dismissed before
 * the prompt, and then is handed to LoginGate.require as its trailing lambda.
 */
fun rxSendGate(close: () -> Unit, then: () -> Unit) {
    if (LoginGate.isGuest() || !LoginGate.profileReady.value) {
        close()
        LoginGate.require(tr("Log in to send a prescription", "প্রেসক্রিপশন পাঠাতে লগইন করুন")) {
            then()
        }
    } else {
        then()
    }
}

/** Full-width button that starts a photo order. */
@Composable
internal fun PhotoOrderButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .testTag("rx_pick_photo"),
    ) { Text(tr("Send photo", "ছবি পাঠান"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
}

/**
 * Loads prescriptions with load, keeps the eligible ones and lists them as cards that call onPick.
 * The list state has three cases: null while the first load runs (spinner), an empty list with
 * loadErr after a failure (error card with retry), or the filtered list. Incrementing reload runs
 * the load again; both the retry button and a successful claim in RxClaimDialog do this.
 */
@Composable
fun RxPickDialog(
    forLab: Boolean,
    onDismiss: () -> Unit,
    /** Called directly when exactly one eligible prescription exists and no photo option is offered. */
    onOnly: (Rx) -> Unit,
    /** null = no photo option; true = photo orders possible at this pharmacy. */
    photoForStores: Boolean? = null,
    profile: Profile? = null,
    onPhotoOrder: () -> Unit = {},
    load: suspend () -> List<Rx> = { RxApi.mine() },
    onPick: (Rx) -> Unit,
) {
    // Eligible = not cancelled, and has tests (lab) or medicines the pharmacy may handle.
    val cs = MaterialTheme.colorScheme
    // Null only until the first load finishes; every result path sets it to a non-null list,
    // except the single-rx shortcut.
    var rxs by remember { mutableStateOf<List<Rx>?>(null) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    // Serves only as the LaunchedEffect key, so its value has no meaning beyond changing.
    var reload by remember { mutableIntStateOf(0) }
    var showAdd by remember { mutableStateOf(false) }
    // photoOn is false for a lab pick or when the caller passes no photoForStores. photoOk also
    // needs photoForStores to be true and CareMode.asUid to be null. Example: forLab false with
    // photoForStores false gives photoOn true but photoOk false, so no photo button is shown and a
    // single eligible prescription still opens directly.
    val photoOn = !forLab && photoForStores != null
    val photoOk = photoOn && photoForStores == true && CareMode.asUid.value == null
    // Runs on first composition and again each time reload changes. rxs is not reset to null
    // first, so the previous list or error stays on screen until the new result arrives.
    LaunchedEffect(reload) {
        val result = try {
            Result.success(load())
        } catch (e: Throwable) {
            // Plain cancellation is rethrown so the effect stops when it leaves composition. A
            // TimeoutCancellationException is kept as a failure, so it reaches the error card and
            // its retry button.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { all ->
            val shown = all.filter {
                // A lab needs at least one test; a pharmacy needs at least one medicine and
                // Practice.pharmacyOk to accept the rx. Example with forLab false: a cancelled rx
                // with medicines, an rx with only tests and an accepted rx with medicines leave
                // exactly one shown entry.
                !it.cancelled && (if (forLab) it.tests.isNotEmpty() else it.medicines.isNotEmpty() && Practice.pharmacyOk(it))
            }
            // A single eligible rx without a photo option opens directly.
            if (shown.size == 1 && !photoOk) {
                // rxs is left untouched here, so on a first load the spinner stays while the
                // caller moves on. In RxSendFlow this swaps the picker for the send dialog.
                onOnly(shown[0])
            } else {
                // Clears an earlier error, so a successful retry leaves the error branch.
                loadErr = null
                rxs = shown
            }
        }
        result.onFailure { e ->
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // An empty list together with loadErr selects the error branch below; without the list
            // assignment the spinner would stay.
            loadErr = e.userText()
            rxs = emptyList()
        }
    }
    FullScreenDialog(onDismiss) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val list = rxs
            val err = loadErr
            when {
                list == null -> Box(
                    Modifier.fillMaxWidth().padding(vertical = 64.dp), contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp) }
                err != null && list.isEmpty() -> {
                    SendErrorCard(err)
                    TextButton(onClick = { reload++ }) { Text(tr("Try again", "আবার চেষ্টা করুন")) }
                }
                else -> {
                    list.forEach { rx ->
                        Card(
                            onClick = { onPick(rx) },
                            colors = CardDefaults.cardColors(containerColor = cs.surfaceVariant),
                            modifier = Modifier.fillMaxWidth().testTag("rx_row"),
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                IconLine(R.drawable.ic_medication, rx.doctorName.ifBlank { tr("Doctor", "ডাক্তার") }, cs.onSurface)
                                Text(
                                    Rules.formatDayDhaka(rx.createdAt), style = MaterialTheme.typography.bodySmall,
                                    color = cs.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    // This branch is reached only without an error, so here the load succeeded but
                    // nothing was eligible.
                    if (list.isEmpty()) {
                        SmallNote(tr("Add a prescription to order online", "অনলাইনে অর্ডারের জন্য প্রেসক্রিপশন যোগ করুন"))
                    }
                }
            }
            // Shown below the list in every state, including while the spinner is up.
            if (photoOk) PhotoOrderButton(onPhotoOrder)
            if (profile != null) {
                Button(
                    onClick = { showAdd = true },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp).testTag("rx_add"),
                ) { Text(tr("Add prescription", "নতুন প্রেসক্রিপশন"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
    // A newly added prescription reloads the list.
    if (showAdd && profile != null) {
        // The claimed value is ignored: a claim only closes the dialog and bumps reload, and a
        // dismissal only closes it.
        RxClaimDialog(profile, { showAdd = false }) { _ ->
            showAdd = false
            reload++
        }
    }
}

/** Picks a prescription (unless one is given) and sends it to the lab or pharmacy. */
@Composable
fun RxSendFlow(
    lab: Lab?,
    pharmacy: Pharmacy?,
    profile: Profile,
    onDismiss: () -> Unit,
    /** "online" or "shop" opens that send path directly; anything else offers both. */
    mode: String? = null,
    initialRx: Rx? = null,
    home: LastHome? = null,
    onOpenPhoto: (String) -> Unit = { RxNav.openPhoto(it) },
    onSent: (RxSent) -> Unit,
) {
    // Seeded from initialRx, so a caller that passes a prescription skips the picker entirely.
    var pickedRx by remember { mutableStateOf(initialRx) }
    // True when the rx was not chosen in the picker: going back then closes the whole flow.
    var direct by remember { mutableStateOf(initialRx != null) }
    var showPhoto by remember { mutableStateOf(false) }
    var photoSent by remember { mutableStateOf<String?>(null) }
    // Used as the dismiss action of the lab and pharmacy dialogs. Clearing pickedRx brings
    // RxPickDialog back with fresh remembered state, so it loads again. If one eligible rx still
    // remains with no photo option, onOnly fires again and sets direct, so the next back closes
    // the flow.
    val back: () -> Unit = {
        if (direct) {
            onDismiss()
        } else {
            pickedRx = null
        }
    }
    val rx = pickedRx
    val sentId = photoSent

    // Checked first, so once a photo order has returned an id its confirmation replaces everything
    // else. Its first callback closes the flow and then opens that order by id; the second only
    // closes. photoSent is not cleared anywhere in this flow.
    if (pharmacy != null && sentId != null) {
        PhotoSentDialog(pharmacy.name, {
            onDismiss()
            onOpenPhoto(sentId)
        }, onDismiss)
        return
    }
    // Cancelling clears showPhoto and falls back to the when below. Success stores the id, which
    // the check above picks up on the next composition.
    if (pharmacy != null && showPhoto) {
        PhotoOrderDialog(pharmacy.id, pharmacy.name, profile, home, { showPhoto = false }) { id ->
            showPhoto = false
            photoSent = id
        }
        return
    }

    when {
        // photoForStores is pharmacy?.online, so without a pharmacy it is null and the picker
        // offers no photo option. onOnly marks the pick as direct so back closes the flow; onPick
        // does not.
        rx == null -> RxPickDialog(
            forLab = lab != null, onDismiss = onDismiss,
            onOnly = {
                direct = true
                pickedRx = it
            },
            photoForStores = pharmacy?.online, profile = profile,
            onPhotoOrder = { showPhoto = true },
            onPick = { pickedRx = it },
        )
        // The lab branch comes first. With both lab and pharmacy given, the picker filters for
        // tests and the lab dialog is used; with neither given, nothing is composed once an rx is
        // chosen. The "lab_home" and "lab" modes both start with "lab", which RxSentDialog uses to
        // pick its icon.
        lab != null -> LabPickDialog(rx, profile, back, lab) { name, atHome ->
            onSent(RxSent(rx.id, rx.doctorName, rx.createdAt, name, if (atHome) "lab_home" else "lab"))
        }
        // choice is "shop" or "online", as reported by PharmacySendDialog; mode and home are
        // passed through unchanged.
        pharmacy != null -> PharmacySendDialog(rx, pharmacy, profile, back, mode, home) { choice ->
            onSent(RxSent(rx.id, rx.doctorName, rx.createdAt, pharmacy.name, choice))
        }
    }
}

/**
 * Sends a prescription to one pharmacy. The shop's current options are fetched
 * first; "online" goes to the online order, "shop" to a pickup at the shop.
 */
@Composable
private fun PharmacySendDialog(
    rx: Rx, pharmacy: Pharmacy, profile: Profile, onDismiss: () -> Unit,
    mode: String? = null, home: LastHome? = null,
    onSent: (String) -> Unit,
) {
    // Outlives recompositions, so a send started by a click keeps running while busy redraws the
    // dialog.
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // null = still checking.
    var online by remember { mutableStateOf<Result<PharmOption?>?>(null) }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Non-null puts OnlineOrderDialog on top of the choice dialog.
    var pickOnline by remember { mutableStateOf<PharmOption?>(null) }
    // Fetches again when the rx or the pharmacy changes. Options for the pharmacy's district are
    // fetched, and only the entry whose id matches this pharmacy is kept. When there is no match
    // the result is a success holding null: no shop details, no checking note, and online ordering
    // stays disabled.
    LaunchedEffect(rx.id, pharmacy.id) {
        val result = try {
            Result.success(
                RxNet.pharmacyOptions(rx.id, pharmacy.district, null, null, "shop")
                    .firstOrNull { it.id == pharmacy.id }
            )
        } catch (e: Throwable) {
            // As in the picker, a timeout becomes a failure, so it is shown rather than ending the
            // effect silently.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.exceptionOrNull()?.let { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        online = result
    }
    // Null while checking, after a failure, and when the shop was not in the options; online tells
    // these cases apart.
    val here = online?.getOrNull()
    // A non-null pause text disables Send to shop and also blocks online ordering through live.
    val paused = here?.let { DeliveryText.paused(it.closedUntil) }
    // Only set when the shop is not paused and openNow is false, and it does not disable anything.
    // Example: online true, not paused, openNow false gives the closed-now line while live is
    // still set, so Order online stays enabled.
    val shut = if (here != null && paused == null && !here.openNow) DeliveryText.closedNow() else null
    val live = if (here != null && here.online && paused == null) here else null
    // Setting busy before the request disables the buttons and outside dismissal. finally clears
    // it on success and on failure. Success reports "shop"; a failure keeps the dialog open and
    // shows the message.
    val send: () -> Unit = {
        scope.launch {
            busy = true
            errorMsg = null
            try {
                RxNet.sendPharmacy(rx.id, pharmacy.id)
                onSent("shop")
            } catch (e: Throwable) {
                // Every cancellation, a timeout included, is rethrown here rather than shown,
                // unlike the loads above.
                if (e is CancellationException) throw e
                errorMsg = e.userText()
            } finally {
                busy = false
            }
        }
    }

    // In "online" mode, live is null while checking, so this alert first shows an empty body. A
    // live option then replaces it with OnlineOrderDialog; otherwise the body shows the load error
    // or a generic not-online message.
    if (mode == "online") {
        if (live != null) {
            OnlineOrderDialog(rx, live, profile, onDismiss, home) { onSent("online") }
        } else {
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(onClick = onDismiss) { Text(tr("Close", "বন্ধ করুন"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                },
                title = { Text(pharmacy.name) },
                text = {
                    val result = online
                    if (result != null) {
                        SendErrorCard(
                            result.exceptionOrNull()?.userText()
                                ?: tr(
                                    "This pharmacy doesn't take online orders now",
                                    "\u098f\u0987 \u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf \u098f\u0996\u09a8 \u0985\u09a8\u09b2\u09be\u0987\u09a8\u09c7 \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u09a8\u09c7\u09af\u09bc \u09a8\u09be",
                                )
                        )
                    }
                },
            )
        }
        // Stops here so the default choice dialog is never composed in this mode.
        return
    }

    // In "shop" mode there is only the pickup path, so sending is the confirm button and online
    // ordering is not offered.
    if (mode == "shop") {
        AlertDialog(
            onDismissRequest = { if (!busy) onDismiss() },
            confirmButton = {
                Button(
                    onClick = send,
                    modifier = Modifier.testTag("ph-send-shop"),
                    enabled = !busy && paused == null,
                    shape = RoundedCornerShape(12.dp),
                ) {
                    if (busy) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text(tr("Send to shop", "দোকানে পাঠান"), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss, enabled = !busy) {
                    Text(tr("Cancel", "বাতিল"), maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            },
            title = { Text(pharmacy.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    IconLine(
                        R.drawable.ic_medication,
                        listOf(rx.doctorName.ifBlank { tr("Doctor", "ডাক্তার") }, Rules.formatDayDhaka(rx.createdAt))
                            .joinToString(" · "),
                        cs.onSurface,
                    )
                    // The checking note shows only before any result; after a failure or a missing
                    // entry this area stays empty.
                    if (here != null) {
                        // The icon reflects keepsStock, while the text comes from
                        // PharmEstimateText.
                        IconLine(if (here.keepsStock) R.drawable.ic_check_circle else R.drawable.ic_info, PharmEstimateText.here(here))
                        IconLine(R.drawable.ic_payments, PharmEstimateText.line(here.estimate))
                    } else if (online == null) {
                        SmallNote(tr("Checking this shop…", "এই দোকানের হিসাব দেখা হচ্ছে…"))
                    }
                    IconLine(
                        R.drawable.ic_storefront,
                        tr("You'll collect at the shop", "\u09a6\u09cb\u0995\u09be\u09a8\u09c7 \u0997\u09bf\u09af\u09bc\u09c7 \u09a8\u09c7\u09ac\u09c7\u09a8"),
                        cs.onSurface,
                    )
                    ShopShutLines(paused, shut)
                    SendErrorCard(errorMsg)
                }
            },
        )
        return
    }

    // With no confirm button, both choices sit in the body as full-width buttons, so each can be
    // enabled on its own.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(tr("Cancel", "বাতিল"), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        title = { Text(pharmacy.name) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                IconLine(
                    R.drawable.ic_medication,
                    listOf(rx.doctorName.ifBlank { tr("Doctor", "ডাক্তার") }, Rules.formatDayDhaka(rx.createdAt))
                        .joinToString(" · "),
                    cs.onSurface,
                )
                if (here != null) {
                    IconLine(if (here.keepsStock) R.drawable.ic_check_circle else R.drawable.ic_info, PharmEstimateText.here(here))
                    IconLine(R.drawable.ic_payments, PharmEstimateText.line(here.estimate))
                } else if (online == null) {
                    SmallNote(tr("Checking this shop…", "এই দোকানের হিসাব দেখা হচ্ছে…"))
                }
                ShopShutLines(paused, shut)
                SendErrorCard(errorMsg)
                // Stores live rather than opening the order right away; the overlay at the end
                // composes the order dialog from it.
                Button(
                    onClick = { pickOnline = live },
                    enabled = live != null && !busy,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().testTag("ph-send-online"),
                ) { Text(tr("Order online", "অনলাইনে অর্ডার"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                Button(
                    onClick = send,
                    enabled = !busy && paused == null,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().testTag("ph-send-shop"),
                ) { Text(tr("Send to shop", "দোকানে পাঠান"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        },
    )
    // Composed after the AlertDialog and shown above it while both stay in composition. Dismissing
    // clears pickOnline and returns to the choice; finishing clears it and reports "online".
    pickOnline?.let { option ->
        OnlineOrderDialog(rx, option, profile, { pickOnline = null }, home) {
            pickOnline = null
            onSent("online")
        }
    }
}

/** Confirmation shown after a prescription was sent. */
@Composable
fun RxSentDialog(s: RxSent, onOpen: () -> Unit, onDismiss: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Lists doctor and date, then the place with a hospital icon for any mode starting with "lab"
    // and a storefront icon otherwise. The mode text from RxSentText appears both as a line and as
    // a badge in the card.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onOpen, shape = RoundedCornerShape(12.dp)) {
                Text(tr("Open", "খুলুন"), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(tr("Close", "বন্ধ করুন"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
        },
        icon = { AppIcon(R.drawable.ic_check_circle, null, Modifier.size(64.dp), cs.primary) },
        title = { Text(tr("Prescription sent", "প্রেসক্রিপশন পাঠানো হয়েছে")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                IconLine(
                    R.drawable.ic_medication,
                    listOf(s.doctorName.ifBlank { tr("Doctor", "ডাক্তার") }, Rules.formatDate(s.date))
                        .joinToString(" · "),
                    cs.onSurface,
                )
                IconLine(
                    if (s.mode.startsWith("lab")) R.drawable.ic_local_hospital else R.drawable.ic_storefront,
                    s.place, cs.onSurface,
                )
                IconLine(RxSentText.modeIcon(s.mode), RxSentText.mode(s.mode), cs.onSurface)
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = cs.secondaryContainer,
                    ),
                ) {
                    Text(
                        RxSentText.mode(s.mode),
                        color = cs.onSecondaryContainer,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    )
                }
            }
        },
    )
}

/** Inline send-failure card for a host that owns the state. */
@Composable
fun SendErrorBar(message: String?) {
    if (message == null) return
    // Adds outer padding so the card fits a host layout without padding of its own.
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        SendErrorCard(message)
    }
}

/** Error card; shows nothing for a null message. */
@Composable
fun SendErrorCard(message: String?) {
    // Callers pass their error state straight in and hide the card by setting it back to null.
    if (message == null) return
    val cs = MaterialTheme.colorScheme
    Card(
        colors = CardDefaults.cardColors(
            containerColor = cs.errorContainer,
        ),
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_warning, null, Modifier.size(20.dp), cs.onErrorContainer)
            Spacer(Modifier.width(10.dp))
            // The message goes through TitleCase.plain before display, so callers can pass
            // userText output as is.
            Text(TitleCase.plain(message), color = cs.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Pause text wins over the closed-now text; nothing when neither is set. */
@Composable
fun ShopShutLines(paused: String?, shut: String?) {
    val cs = MaterialTheme.colorScheme
    // The pause text uses the error color and semi-bold weight, and the closed-now text the
    // tertiary color; the test tags tell the two apart.
    if (paused != null) {
        Text(
            paused, Modifier.testTag("ph-paused"), color = cs.error, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else if (shut != null) {
        Text(
            shut, Modifier.testTag("ph-closed-now"), color = cs.tertiary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
