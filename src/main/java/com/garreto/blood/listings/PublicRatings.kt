/*
 * Shows a listing's public ratings: a head row with an optional rate entry, the summary with
 * aspect values, a short list of anonymous comments that can grow through paged loads, and dialogs
 * to report a reply or to rate. Two launched effects feed the state that the layout reads. One
 * loads the first page whenever loadTick changes. The other reads this account's rate verdict and
 * may open the rate dialog once after a call to a blood bank. When a rating is finished, reDone
 * and loadTick both go up, so the verdict and the list are fetched again.
 */
package com.garreto.blood.listings

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.SkeletonBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * 3,600,000 ms is 60 minutes; it is added to the call time before the Dhaka day is taken for the
 * prompt key.
 */
private const val BANK_AFTER_MS = 3_600_000L

/**
 * Number of comments listed before the See all button expands the list.
 */
private const val FIRST = 3

/**
 * The public ratings block under a listing's details: the stars with the aspect
 * bars and the comments, open to anyone. Nothing here names who rated.
 */
@Composable
fun PublicRatingsBlock(ref: RatingsRef, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val accent = MaterialTheme.colorScheme
    // Keyed on kind and id, so moving to another listing starts with an empty page, no comments,
    // no next page and no error.
    var page by remember(ref.kind, ref.id) { mutableStateOf<RatingsPage?>(null) }
    var items by remember(ref.kind, ref.id) { mutableStateOf<List<RatedComment>>(emptyList()) }
    var next by remember(ref.kind, ref.id) { mutableStateOf<Int?>(null) }
    var error by remember(ref.kind, ref.id) { mutableStateOf<String?>(null) }
    /** Error of the last "more" page, shown above the More button. */
    var moreError by remember(ref.kind, ref.id) { mutableStateOf<String?>(null) }
    // Not keyed on the listing, so a More load still in flight keeps the button disabled after the
    // listing changes.
    var busy by remember { mutableStateOf(false) }
    // Saveable, so an expanded list stays expanded across configuration changes for the same
    // listing.
    var showAll by rememberSaveable(ref.kind, ref.id) { mutableStateOf(false) }
    // Each increment restarts the first-page load, for example from the retry row or after a
    // rating.
    var loadTick by remember { mutableIntStateOf(0) }
    /** The comment whose reply is being reported. */
    var opened by remember { mutableStateOf<RatedComment?>(null) }
    /** This account's verdict: whether it may rate and its stored rating. */
    var check by remember(ref.kind, ref.id) { mutableStateOf<RateCheck?>(null) }
    /** Bumps after a rating is done so the verdict is read again. */
    var reDone by remember(ref.kind, ref.id) { mutableIntStateOf(0) }
    // Opens the rate dialog, either from the head button or from the one-time bank prompt.
    var open by remember { mutableStateOf(false) }
    val due = RatingsApi.RATED.contains(ref.kind)
    LaunchedEffect(ref.kind, ref.id, loadTick) {
        val loaded = try {
            RatingsApi.list(ref.kind, ref.id)
        } catch (e: Throwable) {
            // A timeout is a CancellationException subclass but is shown as an error here; any
            // other cancellation, such as leaving composition, is rethrown so the coroutine stops.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = e.userText()
            return@LaunchedEffect
        }
        // A successful reload replaces every loaded comment and the next-page token, so pages
        // added by More are dropped. A failed reload leaves the old page in place.
        page = loaded
        items = loaded.items
        next = loaded.next
        error = null
        moreError = null
    }
    // For kinds outside RATED, the && skips RateGate entirely and canAsk is false.
    val canAsk = due && RateGate.rememberOn(ref.kind)
    // reDone is a key, so finishing a rating reads the verdict again. When asking is not allowed,
    // check is cleared and the head button disappears. A failed check keeps the previous verdict.
    LaunchedEffect(ref.kind, ref.id, canAsk, reDone) {
        if (!canAsk) {
            check = null
            return@LaunchedEffect
        }
        val verdict = try {
            RateApi.check(ref.kind, ref.id)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            return@LaunchedEffect
        }
        check = verdict
        // After a call to this bank, open the rate dialog once per key built from
        // the Dhaka day an hour after the call, while nothing is rated or pending.
        val calledAt = if (ref.kind == "bloodbank") RateMemory.bankCalledAt(ref.id, ctx) else null
        // The prompt needs all of these: no rating finished here yet, a stored bank call time,
        // permission to rate, no stored rating, and no other prompt pending. That is why calledAt
        // is non-null below.
        val shouldPrompt = reDone == 0 && calledAt != null && verdict.canRate && verdict.rating == null &&
            RatePrompts.pending.value == null
        if (shouldPrompt) {
            // For example, with a call at time T the key is "bank:" plus the id plus the formatted
            // Dhaka day of T + 3,600,000 ms. Another call on a different day gives a new key and
            // can prompt again.
            val window = "bank:${ref.id}:${RateDays
                .ymd(RateDays.dhakaDay(calledAt!! + BANK_AFTER_MS))}"
            if (RateMemory.firstTime(ctx, "bloodbank", window)) open = true
        }
    }
    // Ids of replies reported from this block. Their report buttons are hidden afterwards, and the
    // list survives configuration changes.
    var reported by rememberSaveable(ref.kind, ref.id) { mutableStateOf(listOf<String>()) }
    Column(
        modifier = modifier.fillMaxWidth().testTag("public_ratings"),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Head: the title and, when a rate path exists, the rate entry.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                RatingWords.ratings(),
                style = ratingText(17, 24, FontWeight.Bold),
                modifier = Modifier.weight(1f).semantics { heading() }
            )
            // A null label means no rate button is drawn.
            val label = if (due) {
                // No verdict or not allowed = no entry; otherwise Rate, or the
                // account's own stars once it has rated.
                check?.takeIf { it.canRate }?.let {
                    it.rating?.let { v -> RatingWords.yourRating(v.toInt()) } ?: RatingWords.rate()
                }
            } else {
                // Other cards hand the rate entry to their own flow.
                ref.onRate?.let { ref.rateLabel ?: RatingWords.rate() }
            }
            if (label != null) {
                // RATED kinds open the rate dialog in this block; other kinds call the card's own
                // onRate.
                TextButton(
                    onClick = { if (due) open = true else ref.onRate?.invoke() },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("listing_rate"),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) { ButtonContent(false, label, R.drawable.ic_star) }
            }
        }
        // Copied into locals so the when branches can smart-cast the delegated state.
        val p = page
        val e = error
        when {
            // Failure with nothing to show takes priority over the skeleton.
            p == null && e != null -> LoadFailedRow(e, { loadTick++ })
            // Skeleton shown while the first page has neither arrived nor failed.
            p == null -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SkeletonBar(Modifier.fillMaxWidth().height(96.dp))
                SkeletonBar(Modifier.fillMaxWidth().height(56.dp))
            }
            p.count == 0 -> Text(
                RatingWords.noRatings(), style = ratingText(14, 22),
                color = accent.onSurfaceVariant,
                modifier = Modifier.testTag("reviews_none")
            )
            else -> {
                // Aspects follow the order of ASPECTS. A key is kept only when ref.aspects has it
                // with a second value above zero, and only the first value is passed on. For
                // example, ("x" to (4.2, 0)) is dropped, while ("x" to (4.2, 7)) becomes "x" to
                // 4.2.
                RatingsSummary(
                    p, RatingWords.ASPECTS.mapNotNull { key ->
                        ref.aspects[key]?.takeIf { it.second > 0 }?.let { key to it.first }
                    },
                    false
                )
                if (items.isNotEmpty()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            RatingWords.comments(),
                            style = ratingText(16, 22, FontWeight.Bold),
                            modifier = Modifier.semantics { heading() }
                        )
                        Spacer(Modifier.weight(1f))
                        Text(RatingWords.noNames(), style = ratingText(13, 20), color = accent.onSurfaceVariant)
                    }
                    // Collapsed, at most FIRST comments show; for example, 7 loaded comments show
                    // 3.
                    val shown = if (showAll) items else items.take(FIRST)
                    shown.forEach { c ->
                        // A reply can be reported once, and not by an account that may reply.
                        val canReport = !p.canReply && c.reply != null && c.reply.id !in reported
                        // A report first goes through the login gate, and only then does setting
                        // opened show the dialog.
                        PublicCommentCard(c, ref.kind, canReport) {
                            LoginGate.require(RatingWords.loginToReport()) { opened = c }
                        }
                    }
                    // For example, with comments = 5, three items and next = 2, the button shows.
                    // With comments = 3 it never shows, even if a next page exists.
                    if (!showAll && p.comments > FIRST && (items.size > FIRST || next != null)) {
                        OutlinedButton(
                            onClick = { showAll = true },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("reviews_all"),
                            shape = RoundedCornerShape(24.dp)
                        ) { Text(RatingWords.seeAll(p.comments)) }
                    }
                    val morePage = next
                    // More appears only after expanding, and only while a next-page token exists.
                    // The token is captured at composition, so a click requests the page that was
                    // current then.
                    if (showAll && morePage != null) {
                        ErrorText(moreError)
                        OutlinedButton(
                            onClick = {
                                // Busy blocks re-entry while a page is loading.
                                if (!busy) {
                                    // Appends the new comments and replaces the token. When the
                                    // server returns no next value, the button goes away. On
                                    // failure the list stays as it was, and the message shows
                                    // above the button.
                                    busy = true; moreError = null
                                    scope.launch {
                                        try {
                                            RatingsApi.list(ref.kind, ref.id, morePage).let {
                                                items = items + it.items; next = it.next
                                            }
                                        } catch (ex: Throwable) {
                                            if (ex is CancellationException && ex !is TimeoutCancellationException) throw ex
                                            moreError = ex.userText()
                                        } finally {
                                            busy = false
                                        }
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("reviews_more"),
                            enabled = !busy,
                            shape = RoundedCornerShape(24.dp)
                        ) { ButtonContent(busy, RatingWords.more()) }
                    }
                }
            }
        }
    }
    // onReport runs inside the dialog's coroutine. If reportReply throws, the code after it is
    // skipped, so the id is not recorded and the dialog stays open with the error. On success the
    // id is recorded, the dialog closes and a toast is shown.
    opened?.let { c ->
        ReportReplyDialog(
            text = c.reply?.text ?: "",
            onDismiss = { opened = null },
            onReport = { message ->
                RatingsApi.reportReply(c.reply?.id ?: "", message)
                reported = reported + (c.reply?.id ?: "")
                opened = null
                try {
                    // The toast is wrapped so that only a coroutine cancellation escapes from it.
                    Toast.makeText(ctx, RatingWords.reported(), Toast.LENGTH_LONG).show()
                } catch (failure: Throwable) {
                    if (failure is CancellationException && failure !is TimeoutCancellationException) throw failure
                }
            }
        )
    }
    val verdict = check
    // The dialog needs a verdict as well as the open flag. With open set and no verdict yet,
    // nothing is drawn until the check returns.
    if (open && verdict != null) {
        // The rate basis depends on the kind. Labs get a fixed lab line, blood banks get the
        // stored call time (which may be null), and others get the visit type.
        val basis = when (ref.kind) {
            "lab" -> RateBasis(
                RateWords.labLine(emptyList(), null),
                R.drawable.ic_lab_report
            )
            "bloodbank" -> RateBases.bankPage(RateMemory.bankCalledAt(ref.id, ctx))
            else -> RateBases.visit(ref.visitType, null)
        }
        // The name falls back to the loaded page's name, then to an empty string. On finish, the
        // dialog closes, and raising reDone and loadTick reloads both the verdict and the list.
        // Because reDone is no longer zero, the bank prompt will not open again here.
        RateDialog(
            ref.kind,
            ref.id,
            ref.name.ifBlank { page?.name ?: "" },
            basis,
            verdict,
            ref.person,
            { open = false },
            { open = false; reDone++; loadTick++ }
        )
    }
}

/**
 * Draws one anonymous comment: its stars and month, the text when it is not blank, and an optional
 * reply box. The box uses 2 dp padding when a report button is added below the reply and 10 dp
 * otherwise.
 */
@Composable
private fun PublicCommentCard(
    comment: RatedComment,
    kind: String,
    canReport: Boolean,
    onReport: () -> Unit
) {
    val accent = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().ratingCard().padding(14.dp).testTag("review_item"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The weight lets the stars take the free width, which pushes the month to the right
            // edge.
            StarsRow(comment.rating.toDouble(), 16.dp, true, Modifier.weight(1f))
            Text(RatingWords.month(comment.month), style = ratingText(13, 20), color = accent.onSurfaceVariant)
        }
        if (comment.comment.isNotBlank()) Text(comment.comment, style = ratingText(15, 24))
        comment.reply?.let { reply ->
            ReplyBox((if (canReport) 2 else 10).dp) {
                Text(
                    RatingWords.replyLabel(kind), style = ratingText(12, 18, FontWeight.Bold),
                    modifier = Modifier.semantics { heading() }
                )
                Text(reply.text, style = ratingText(14, 24))
                if (canReport) {
                    TextButton(
                        onClick = onReport,
                        modifier = Modifier.heightIn(min = 48.dp).testTag("reply_report")
                    ) { Text(RatingWords.reportTitle(), color = accent.error) }
                }
            }
        }
    }
}

/**
 * A general confirm dialog with a title, an optional quote, a body, an optional content slot, an
 * error note and two buttons. While persistent is true, taps outside are ignored, both buttons are
 * disabled and the yes button shows its busy content. yesEnabled adds a further condition for the
 * yes button only.
 */
@Composable
fun AskDialog(
    title: String,
    quote: String,
    body: String,
    note: String?,
    persistent: Boolean,
    yes: String,
    accent: Color,
    no: String,
    tag: String,
    onDismiss: () -> Unit,
    onYes: () -> Unit,
    yesEnabled: Boolean = true,
    content: (@Composable () -> Unit)? = null
) {
    val scheme = MaterialTheme.colorScheme
    CardDialog(
        // A running action keeps the dialog open.
        onDismiss = { if (!persistent) onDismiss() },
        containerColor = scheme.surfaceContainerLowest,
        tag = tag,
        shape = RoundedCornerShape(20.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                title, style = ratingText(18, 26, FontWeight.Bold),
                modifier = Modifier.semantics { heading() }
            )
            // A blank quote is left out rather than drawn as an empty line.
            if (quote.isNotBlank()) Text(quote, style = ratingText(14, 22), color = scheme.onSurfaceVariant)
            Text(body, style = ratingText(14, 22))
            // The caller's extra fields sit between the body and the error note.
            content?.invoke()
            ErrorText(note)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onDismiss, enabled = !persistent) { Text(no) }
                Button(
                    onClick = onYes,
                    enabled = yesEnabled && !persistent,
                    colors = ButtonDefaults.buttonColors(containerColor = accent)
                ) { ButtonContent(persistent, yes) }
            }
        }
    }
}

/**
 * Wraps AskDialog to collect a report message and hand it to a suspend onReport. It keeps the
 * busy, error and message state itself. While onReport runs, the dialog stays persistent. A
 * failure shows as the note, and busy is cleared in every case. Closing on success is left to the
 * caller.
 */
@Composable
fun ReportReplyDialog(
    text: String,
    onDismiss: () -> Unit,
    onReport: suspend (String) -> Unit
) {
    val scope = rememberCoroutineScope()
    val accent = MaterialTheme.colorScheme
    // Each MutableState object is kept as well as its delegate, so ReportReplyDialogContent can
    // read and write the same state.
    val busyState = remember { mutableStateOf(false) }; var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    // Only the typed message is saveable; busy and error restart empty after recreation.
    val messageState = rememberSaveable { mutableStateOf("") }; var message by messageState
    AskDialog(
        title = RatingWords.reportTitle(),
        quote = text,
        body = RatingWords.reportText(),
        note = error,
        persistent = busy, yes = RatingWords.reportYes(), accent = accent.primary, no = RatingWords.keep(),
        tag = "report_reply_dialog",
        onDismiss = onDismiss,
        onYes = {
            val clean = message.trim()
            if (clean.isEmpty()) return@AskDialog
            busy = true; error = null; scope.launch { try {
                // The message is trimmed before sending. An empty result returns before busy is
                // set, although the yes button is already disabled while the message is blank.
                onReport(clean)
            } catch (failure: Throwable) {
                if (failure is CancellationException && failure !is TimeoutCancellationException) throw failure
                error = failure.userText()
            } finally { busy = false } }
        },
        yesEnabled = message.isNotBlank(),
        content = { ReportReplyDialogContent(messageState, busyState, errorState, accent) }
    )
}
