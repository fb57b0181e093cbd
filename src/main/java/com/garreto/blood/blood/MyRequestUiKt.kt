/*
 * Renders a blood request's progress and the owner's controls for it in Compose: an
 * agreed/confirmed count, a row of bag icons, a notify-again slot with its cooldown, donor rows
 * with contact and settle actions, a remove confirmation and undo notice, and a dialog for
 * recording received bags when closing. Every count comes from one BloodRequest and its
 * DonorResponse list, filtered through willing() and counts(), so the agreed line, the filled bags
 * and the close dialog all classify donors the same way. Buttons never act directly; they hand
 * callbacks back to the caller. act is the shared runner for such suspend work: it sets a busy
 * flag, clears and fills an error text, and bumps a counter on success so observers can reload.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.Tag
import kotlin.math.max
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Stacks the agreed/confirmed summary above the bag icons; both read the same responses, so a
 * confirmed donor raises the count and fills a bag together.
 */
@Composable
fun RequestProgress(r: BloodRequest, responses: List<DonorResponse>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        AgreedLine(responses)
        BagRow(r, responses)
    }
}

/**
 * Passing aligned gives the icon slot a fixed width, so this text lines up with other slot rows
 * that use the same width.
 */
@Composable
fun AgreedLine(responses: List<DonorResponse>, aligned: Dp? = null) {
    // Example: statuses accepted, accepted+confirmed, donated and one other status give a list of
    // 3 and a confirmed count of 2, shown as "3 agreed · 2 confirmed".
    val list = responses.willing()
    SlotRow(
        iconRes = R.drawable.ic_group_round,
        iconTint = MaterialTheme.colorScheme.onSurface,
        indicatorSize = aligned,
    ) {
        val confirmed = list.count { it.counts() }
        Text(
            agreedText(list.size, confirmed), fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/**
 * Draws nothing unless the request is active, still needs bags and has a next notify time;
 * otherwise it shows either the remaining wait or the notify-again button.
 */
@Composable
fun NotifyAgainRow(r: BloodRequest, busy: Boolean, busyId: String?, onNotifyAgain: () -> Unit) {
    val nextAt = r.nextNotifyMillis
    if (!r.isActive || r.bagsLeft <= 0 || nextAt == null) return
    // Positive means the cooldown is still running; zero or negative means the owner may notify
    // again.
    val cooldownMs = nextAt - System.currentTimeMillis()
    SlotRow(null, Color.Unspecified, BADGE_SLOT) {
        if (cooldownMs > 0L) {
            // Rounds up to whole hours so a partly used hour still counts: 1 ms left gives 1,
            // exactly 3,600,000 ms gives 1, and 3,600,001 ms gives 2.
            val hours = ((cooldownMs + 3_599_999L) / 3_600_000L).toInt()
            Text(
                ReachText.waitAgain(r.bagsLeft, hours),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            SmallAction(
                ReachText.notifyAgain(), R.drawable.ic_notifications,
                onNotifyAgain, primary = true,
                // Disabled while a different request is being worked on.
                enabled = busyId == null || busy, busy = busy,
            )
        }
    }
}

/**
 * mine gates the owner-only controls and chat, and closed gates the Confirm button. With the
 * default empty requestId the chat stays disabled, because canChat needs a non-blank id.
 */
@Composable
fun DonorRow(
    d: DonorResponse,
    mine: Boolean,
    busy: Boolean,
    onConfirm: () -> Unit,
    onRemove: () -> Unit,
    onMarked: () -> Unit = {},
    closed: Boolean = true,
    requestId: String = "",
) {
    // Remove only raises this flag; the dialog at the end of the function does the actual removal,
    // so a single tap can never drop a donor.
    var confirmRemove by remember { mutableStateOf(false) }
    // Only an accepted donor with an account on a real request gets a chat.
    val canChat = mine && requestId.isNotBlank() && d.status == "accepted" && d.donorUid.isNotBlank()
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BloodGroupBadge(d.donorGroup, 36.dp)
            Spacer(Modifier.width(10.dp))
            Column(
                modifier = Modifier.weight(1f).testTag("donor_info"),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    d.donorName, fontWeight = FontWeight.SemiBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // Missing parts are dropped before joining. A distance of 3.8 is truncated by
                // toInt to 3, so a phone plus that distance shows as the phone, " · ", then "3 km
                // away".
                val detail = listOfNotNull(
                    d.donorPhone.takeIf { it.isNotBlank() }?.let { num(it) },
                    d.distanceKm?.let { "${num(it.toInt())}${tr(" km away", " কিমি দূরে")}" },
                ).joinToString(" · ")
                Text(
                    detail,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // "Donated" outranks "Confirmed"; the donor's own claim only
                // shows while the response is still "accepted".
                if (d.status == "donated") {
                    Tag(
                        tr("Donated", "রক্ত দিয়েছেন"),
                        MaterialTheme.colorScheme.tertiaryContainer,
                        MaterialTheme.colorScheme.onTertiaryContainer,
                    )
                } else if (d.confirmed) {
                    Tag(
                        tr("Confirmed", "নিশ্চিত"),
                        MaterialTheme.colorScheme.tertiaryContainer,
                        MaterialTheme.colorScheme.onTertiaryContainer,
                    )
                }
                // Shown alongside any Donated or Confirmed tag, but only while the response is
                // still accepted, so it disappears once the owner settles it.
                if (d.status == "accepted" && d.donorMarked) {
                    Tag(
                        tr("Says they gave", "দিয়েছেন বলেছেন"),
                        MaterialTheme.colorScheme.secondaryContainer,
                        MaterialTheme.colorScheme.onSecondaryContainer,
                    )
                }
            }
        }

        // Call / message sit in their own row under the details.
        ContactActions(
            "blood", requestId, d.donorUid, d.donorName, d.donorPhone, ContactStyle.ICONS,
            Modifier.testTag("donor_contact"),
            onChat = { openChat("blood", requestId, d.donorUid) },
            chatEnabled = canChat,
        )

        // The start padding is the 36.dp badge plus the 10.dp spacer, so these buttons line up
        // under the donor's name rather than under the badge.
        if (mine && d.status == "accepted") {
            Row(
                modifier = Modifier.padding(start = 46.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (d.donorMarked) {
                    // The donor says they gave; the owner settles it here.
                    SmallAction(
                        tr("Yes, they gave", "হ্যাঁ, দিয়েছেন"), R.drawable.ic_favorite,
                        onMarked, primary = true, busy = busy,
                    )
                }
                // Confirm is offered only when nothing is settled yet and closed is true. When the
                // donor has marked themselves, the owner gets "Yes, they gave" instead.
                if (!d.confirmed && !d.donorMarked && closed) {
                    SmallAction(
                        tr("Confirm", "নিশ্চিত করুন"), R.drawable.ic_check_circle,
                        onConfirm, busy = busy,
                    )
                }
                // Disabled while busy so a removal cannot start during another action; it opens
                // the dialog instead of calling onRemove.
                SmallAction(
                    tr("Remove", "বাদ দিন"), R.drawable.ic_close,
                    onClick = { confirmRemove = true },
                    enabled = !busy,
                )
            }
        }
    }
    // Confirming clears the flag before calling onRemove, so the dialog closes whether or not the
    // removal later succeeds.
    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmRemove = false
                    onRemove()
                }) { Text(tr("Remove", "বাদ দিন")) }
            },
            dismissButton = { TextButton(onClick = { confirmRemove = false }) { Text(tr("Cancel", "বাতিল")) } },
            title = { Text(tr("Remove ${d.donorName}?", "${d.donorName}-কে বাদ দেবেন?")) },
            text = {
                Text(
                    tr(
                        "They will be taken off this request.",
                        "তাদের এই রিকোয়েস্ট থেকে বাদ দেওয়া হবে।",
                    ),
                )
            },
        )
    }
}

/**
 * Thin wrapper that fills UndoNotice with the localized "was removed" and "Undo" strings for a
 * named donor.
 */
@Composable
fun RemovedNotice(
    name: String,
    busy: Boolean,
    onUndo: () -> Unit,
    onDismiss: () -> Unit,
) {
    UndoNotice(
        text = tr("$name was removed", "$name-কে বাদ দেওয়া হয়েছে"),
        undoLabel = tr("Undo", "ফিরিয়ে আনুন"),
        busy = busy,
        onUndo = onUndo,
        onDismiss = onDismiss,
    )
}

@Composable
fun BagRow(r: BloodRequest, responses: List<DonorResponse>) {
    // A bag counts as arranged from confirmed donors or the received count,
    // whichever is higher, but never beyond the bags asked for.
    val agreed = responses.willing().count { it.counts() }
    // Example: 4 bags asked, 1 counted donor and 2 received gives 2, so bags 1 and 2 are filled.
    // With 6 received, the cap keeps it at 4.
    val arranged = max(agreed, r.bagsReceived).coerceAtMost(r.bags)
    // Scrolls sideways so a large bag count cannot push past the screen edge.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One icon per bag asked for; a count below 1 leaves the row empty.
        for (i in 1..r.bags) {
            BloodBag(index = i, filled = i <= arranged)
        }
    }
}

/**
 * Draws one bag in a 30 by 40 dp box from fractions of its size, so the shape scales with the box.
 * description replaces the default spoken label, and onClick makes it tappable.
 */
@Composable
fun BloodBag(
    index: Int,
    filled: Boolean,
    description: String? = null,
    onClick: (() -> Unit)? = null,
) {
    val red = MaterialTheme.colorScheme.error
    val bag = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)
    val shape: @Composable BoxScope.() -> Unit = {
        Canvas(Modifier.matchParentSize()) {
            val w = size.width
            val h = size.height
            val strokeW = 1.6.dp.toPx()
            // The tube runs from the top centre down to 16% of the height, and the small cap
            // rectangle spans 12% to 22%, overlapping the body, which starts at 20%.
            drawLine(red, Offset(w / 2, 0f), Offset(w / 2, h * 0.16f), strokeW)
            drawRoundRect(
                red,
                topLeft = Offset(w * 0.36f, h * 0.12f),
                size = Size(w * 0.28f, h * 0.10f),
                cornerRadius = CornerRadius(2.dp.toPx()),
            )
            val topY = h * 0.20f
            val guide = 7.dp.toPx()
            // The body is drawn twice with the same geometry: first filled (solid red when
            // arranged, faint otherwise), then as a red outline on top. The half-stroke inset
            // keeps the outline from being clipped at the edges.
            drawRoundRect(
                color = if (filled) red else bag,
                topLeft = Offset(strokeW / 2, topY),
                size = Size(w - strokeW, h - topY - strokeW / 2),
                cornerRadius = CornerRadius(guide),
            )
            drawRoundRect(
                red,
                topLeft = Offset(strokeW / 2, topY),
                size = Size(w - strokeW, h - topY - strokeW / 2),
                cornerRadius = CornerRadius(guide),
                style = Stroke(strokeW),
            )
        }
        Text(
            num(index),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = if (filled) MaterialTheme.colorScheme.onError else red,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
    val base = Modifier.size(30.dp, 40.dp)
    // Adds the click handler only when one is given, so plain bags are not announced or focusable
    // as buttons.
    val clickable = if (onClick != null) base.clickable(onClick = onClick) else base
    Box(
        modifier = clickable.semantics {
            // A caller's description wins; otherwise the label says whether this numbered bag is
            // arranged or still needed.
            contentDescription = description
                ?: if (filled) tr("Bag $index arranged", "${num(index)} নম্বর ব্যাগ পূরণ")
                else tr("Bag $index needed", "${num(index)} নম্বর ব্যাগ বাকি")
        },
        contentAlignment = Alignment.Center,
    ) { shape() }
}

/**
 * The owner closes here: how many bags they actually got and who gave.
 */
@Composable
fun CloseRequestDialog(
    requestId: String,
    bagsNeeded: Int,
    responses: List<DonorResponse>,
    onDismiss: () -> Unit,
    onClose: (confirmed: List<String>, bagsReceived: Int) -> Unit,
    received: Int = 0,
) {
    // Donated responses already count and cannot be unchecked; only accepted ones are offered as
    // checkboxes to credit.
    val accepted = responses.willing()
    val alreadyConfirminated = accepted.count { it.status == "donated" }
    val willing = accepted.filter { it.status == "accepted" }
    // Keeps at least one step on the counter even when the request asks for fewer than 1 bag.
    val maxBags = if (bagsNeeded < 1) 1 else bagsNeeded
    // Keyed on requestId so a dialog reused for another request starts fresh. The start value is
    // clamped to 1..maxBags, so a received count of 0 still opens at 1 and never at the aborted
    // state.
    var bags by remember(requestId) { mutableIntStateOf(received.coerceIn(1, maxBags)) }
    var confirminated by remember(requestId) { mutableStateOf(emptySet<String>()) }
    // How many more donors may be credited. Example: 3 bags with 1 already donated leaves 2
    // checkboxes that can be ticked.
    val open = (bags - alreadyConfirminated).coerceAtLeast(0)
    val aborted = bags == 0
    // Reaching the bags needed, or dropping to 0, turns Save into Close. When bagsNeeded is below
    // 1 this is always true.
    val closes = aborted || bags >= bagsNeeded

    // Fewer bags drops the credited donors beyond the new limit.
    fun setBags(n: Int) {
        bags = n
        val allowed = (n - alreadyConfirminated).coerceAtLeast(0)
        confirminated = confirminated.toList().take(allowed).toSet()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onClose(if (aborted) emptyList() else confirminated.toList(), bags) }) {
                Text(if (closes) tr("Close", "বন্ধ করুন") else tr("Save", "সেভ করুন"))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } },
        title = {
            Text(
                if (aborted) tr("Blood no longer needed?", "রক্ত আর লাগবে না?")
                else if (closes) tr("Close this request?", "রিকোয়েস্ট বন্ধ করবেন?")
                else tr("Blood received so far", "এখন পর্যন্ত কত রক্ত পেলেন"),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The minus button may reach 0, which means the blood is no longer needed; the
                    // plus button stops at maxBags.
                    TextButton(onClick = { setBags((bags - 1).coerceAtLeast(0)) }) {
                        Text("−")
                    }
                    Text(
                        "${num(bags)} / ${num(bagsNeeded)}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                    )
                    TextButton(onClick = { setBags((bags + 1).coerceAtMost(maxBags)) }) {
                        Text("+")
                    }
                }
                // The checklist is hidden when aborted, matching the empty list sent on confirm.
                if (!aborted) {
                    for (d in willing) {
                        val isIn = d.donorUid in confirminated
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = isIn,
                                onCheckedChange = {
                                    // No more donors than bags still to credit.
                                    val next = when {
                                        isIn -> confirminated - d.donorUid
                                        confirminated.size < open -> confirminated + d.donorUid
                                        else -> confirminated
                                    }
                                    confirminated = next
                                },
                            )
                            Text(d.donorName)
                        }
                    }
                }
            }
        },
    )
}

/**
 * Keeps only accepted and donated responses; every other status is left out of the counts and the
 * close dialog.
 */
fun List<DonorResponse>.willing(): List<DonorResponse> =
    filter { it.status == "accepted" || it.status == "donated" }

/** True once a donor has donated, or accepted and been confirmed. */
fun DonorResponse.counts(): Boolean =
    status == "donated" || (status == "accepted" && confirmed)

/** "3 agreed · 1 confirmed": who agreed, and whose blood counts. */
fun agreedText(agreed: Int, confirminated: Int): String =
    tr(
        "${num(agreed)} agreed · ${num(confirminated)} confirmed",
        "${num(agreed)} জন রাজি · ${num(confirminated)} জন নিশ্চিত",
    )

/**
 * A fixed-width leading slot keeps the content of stacked rows aligned even when a row has no
 * icon. Without a width, the box shrinks to the icon and the gap narrows from 12.dp to 8.dp.
 */
@Composable
private fun SlotRow(
    iconRes: Int?,
    iconTint: Color,
    indicatorSize: Dp?,
    content: @Composable () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = if (indicatorSize != null) Modifier.width(indicatorSize) else Modifier,
            contentAlignment = Alignment.Center,
        ) {
            if (iconRes != null) {
                AppIcon(iconRes, null, Modifier.size(20.dp), iconTint)
            }
        }
        Spacer(Modifier.width(if (indicatorSize != null) 12.dp else 8.dp))
        content()
    }
}

/**
 * Failure is checked first, so a failed result reports failure even if sent is above zero;
 * otherwise it reports either how many were newly sent or that none were new.
 */
fun againText(n: ServerApi.NotifyResult): String = when {
    n.failed -> ReachText.sendFailed()
    n.sent > 0 -> ReachText.sentMore(n.sent)
    else -> ReachText.noneNew()
}

/**
 * A full-width rounded strip with up to two lines of text, an Undo action that shows busy, and a
 * close button that calls onDismiss.
 */
@Composable
fun UndoNotice(
    text: String,
    undoLabel: String,
    busy: Boolean,
    onUndo: () -> Unit,
    onDismiss: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            SmallAction(undoLabel, R.drawable.ic_refresh, onClick = onUndo, busy = busy)
            IconButton(onClick = onDismiss) {
                AppIcon(R.drawable.ic_close, "Dismiss")
            }
        }
    }
}

/**
 * Width of the icon slot that NotifyAgainRow uses, so its text lines up with rows that pass the
 * same width.
 */
private val BADGE_SLOT: Dp = 44.dp

/** Runs [block] while [busy] is set; a failure shows in [err], success bumps [bump] to reload. */
internal fun act(
    scope: CoroutineScope, busy: MutableState<Boolean>, err: MutableState<String?>, bump: MutableIntState,
    block: suspend () -> Unit,
) {
    // A second call while one is running is ignored, not queued.
    if (busy.value) return
    busy.value = true
    // Clears the previous error so a stale message does not show during the new attempt.
    err.value = null
    scope.launch {
        try {
            block()
            // Bumped only after block returns normally, so observers reload only on success.
            bump.intValue++
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown so the scope can unwind. A timeout, which is
            // itself a CancellationException, is instead treated as an ordinary failure and shown
            // to the user.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
        busy.value = false
    }
}
