/*
 * Shows a business's reviews in its info area. ReviewsPart sends each kind to one of three views.
 * CarReviews picks one of the owner's ambulances and shows it through ServiceReviews.
 * ServiceReviews is read-only and pages through ReviewsApi. OwnerReviews pages through RatingsApi
 * and lets the owner write, change or delete a reply to each comment. Both list views load their
 * first page in an effect keyed on a retry counter. Each keeps the loaded items and the next-page
 * cursor in state and hands those states to the page-loading helpers. Replying and deleting also
 * hand their states to helpers, which run in the composable's coroutine scope.
 */
package com.garreto.blood.work.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.userText
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.listings.RatingWords
import com.garreto.blood.listings.RatingsApi
import com.garreto.blood.listings.RatingsPage
import com.garreto.blood.listings.RatingsSummary
import com.garreto.blood.listings.ReplyBox
import com.garreto.blood.listings.StarsRow
import com.garreto.blood.listings.ratingCard
import com.garreto.blood.listings.ratingText
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.OneLineEmpty
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The business's reviews in its info area. The rated kinds (lab, blood bank, chamber) and pharmacies list their
 * reviews with the owner's replies, which the owner can write, change and delete; an ambulance
 * owner picks one of their cars; the other kinds show their rating summary and comments.
 * [bizId] is the shop (pharmacy) or the rated uid (chamber), [id] the listing's own id.
 */
@Composable
fun ReviewsPart(kind: String, bizId: String? = null, id: String? = null) {
    // Ambulance owners get the car picker. RatingsApi's rated kinds and pharmacies get the owner
    // view, keyed on id, else bizId, else an empty string. Every other kind gets the read-only
    // list.
    when (kind) {
        ReviewsApi.AMBULANCE -> CarReviews()
        in RatingsApi.RATED + RatingsApi.PHARMACY -> OwnerReviews(kind, id ?: bizId.orEmpty())
        else -> ServiceReviews(kind, bizId, id)
    }
}

/** The owner's cars as chips; the picked car's ratings below. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CarReviews() {
    val cars = MyWork.summary.value.ambulances
    val pick = remember { mutableStateOf("") }
    // pick starts empty, so no id matches and the first car is shown. A picked car that leaves the
    // summary also falls back to the first car.
    val car = cars.firstOrNull { it.id == pick.value } ?: cars.firstOrNull()
    if (car == null) {
        OneLineEmpty(RatingWords.noRatings())
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chips appear only when there is more than one car to choose from.
        if (cars.size > 1) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { AmbulanceReviewChip(cars, car, pick) }
        ServiceReviews(ReviewsApi.CAR, null, car.id)
    }
}

/** Summary and comments of [kind] through [ReviewsApi]; read only. */
@Composable
private fun ServiceReviews(kind: String, shopId: String?, id: String?) {
    // page, more and next reset when kind, shopId or id change, while err, busy and retry carry
    // over across such a change.
    val page = remember(kind, shopId, id) { mutableStateOf<ReviewsApi.ReviewPage?>(null) }
    val more = remember(kind, shopId, id) { mutableStateOf<List<ReviewsApi.ReviewItem>>(emptyList()) }
    val next = remember(kind, shopId, id) { mutableStateOf<Int?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val retry = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Always fetches page 0; a success replaces the list with that page's items and clears any
    // earlier error.
    LaunchedEffect(kind, shopId, id, retry.intValue) {
        try {
            val p = ReviewsApi.load(kind, shopId, 0, id)
            page.value = p; more.value = p.items; next.value = p.next; err.value = null
        } catch (e: Throwable) {
            // Timeouts land in err like any other failure; every other cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
    }
    Column(Modifier.fillMaxWidth().testTag("reviews_part"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val p = page.value
        // Until a first page arrives, the pane shows a loading row, or the error with a Retry
        // button that bumps the counter and reruns the effect.
        if (p == null) {
            if (err.value == null) LoadingRow() else {
                ErrorText(err.value)
                OutlinedButton({ retry.intValue++ }, Modifier.heightIn(min = 48.dp)) { Text(tr("Retry", "আবার চেষ্টা করুন")) }
            }
            return@Column
        }
        // The summary card appears only when the page has an average. Each aspect shows its name
        // and average, and the third value of each aspect triple is ignored.
        p.avg?.let { avg ->
            Column(Modifier.fillMaxWidth().ratingCard().padding(14.dp).testTag("reviews_summary")) {
                Text(ReviewsApi.avgText(avg), style = ratingText(34, 38, FontWeight.Bold))
                StarsRow(avg, 18.dp, false)
                Text(RatingWords.ratedBy(p.count), style = ratingText(13, 20), color = MaterialTheme.colorScheme.onSurfaceVariant)
                p.aspects?.forEach { (k, v, _) -> Text("${ReviewsApi.aspect(k)} ${ReviewsApi.avgText(v)}", style = ratingText(14, 22)) }
            }
        }
        if (more.value.isEmpty()) OneLineEmpty(RatingWords.noComments())
        more.value.forEach { r ->
            Column(Modifier.fillMaxWidth().ratingCard().padding(14.dp).testTag("review_item"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(ReviewsApi.stars(r.rating), Modifier.weight(1f))
                    Text(RatingWords.month(r.month), style = ratingText(13, 20))
                }
                if (r.ambulanceName.isNotBlank()) Text(r.ambulanceName, style = ratingText(13, 20, FontWeight.SemiBold))
                if (r.comment.isNotBlank()) Text(r.comment, style = ratingText(15, 24))
                if (r.adminReply.isNotBlank()) ReplyBox(10.dp) {
                    Text(ReviewsApi.yourReply(), style = ratingText(12, 18, FontWeight.Bold))
                    Text(r.adminReply, style = ratingText(14, 24))
                }
            }
        }
        // Once the list is showing, an error can only come from loading a later page. That error
        // line is drawn only when the first page had items.
        if (p.items.isNotEmpty() && err.value != null) ErrorText(err.value)
        // The busy check stops a second launch from a tap landing before the button disables. A
        // null shop or id is passed on as an empty string for later pages.
        next.value?.let { n ->
            OutlinedButton(
                { if (!busy.value) { busy.value = true; scope.launch { loadReviewsPage(kind, shopId.orEmpty(), n, id.orEmpty(), more, next, err, busy) } } },
                Modifier.heightIn(min = 48.dp).testTag("reviews_more"), enabled = !busy.value,
            ) { Text(RatingWords.more()) }
        }
    }
}

/** The reviews of a rated listing with the owner's replies. */
@Composable
private fun OwnerReviews(kind: String, id: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // page, items and next reset when kind or id change; the edit, reply and delete states persist
    // across such a change.
    val page = remember(kind, id) { mutableStateOf<RatingsPage?>(null) }
    val items = remember(kind, id) { mutableStateOf<List<RatedComment>>(emptyList()) }
    val next = remember(kind, id) { mutableStateOf<Int?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val moreErr = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val retry = remember { mutableIntStateOf(0) }
    val editing = remember { mutableStateOf<RatedComment?>(null) }
    val draft = remember { mutableStateOf("") }
    val notice = remember { mutableStateOf("") }
    val sendErr = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf<RatedComment?>(null) }
    val delErr = remember { mutableStateOf<String?>(null) }
    val delBusy = remember { mutableStateOf(false) }
    // Loads the first page through RatingsApi.list and clears err on success, in the same way as
    // the read-only view.
    LaunchedEffect(kind, id, retry.intValue) {
        try {
            val p = RatingsApi.list(kind, id)
            page.value = p; items.value = p.items; next.value = p.next; err.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
    }
    Column(Modifier.fillMaxWidth().testTag("reviews_part"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val p = page.value
        // The notice shows above everything, even while the first page is still loading or has
        // failed.
        if (notice.value.isNotBlank()) Text(notice.value, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (p == null) {
            if (err.value == null) LoadingRow() else {
                ErrorText(err.value)
                OutlinedButton({ retry.intValue++ }, Modifier.heightIn(min = 48.dp)) { Text(tr("Retry", "আবার চেষ্টা করুন")) }
            }
            return@Column
        }
        // A page with a count of 0 shows the "no ratings" line instead of the summary.
        if (p.count > 0) RatingsSummary(p, emptyList(), detailed = true) else OneLineEmpty(RatingWords.noRatings())
        items.value.forEach { c ->
            Column(Modifier.fillMaxWidth().ratingCard().padding(14.dp).testTag("review_item"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StarsRow(c.rating.toDouble(), 16.dp, true, Modifier.weight(1f))
                    Text(RatingWords.month(c.month), style = ratingText(13, 20))
                }
                if (c.comment.isNotBlank()) Text(c.comment, style = ratingText(15, 24))
                // editing holds one comment, matched by reviewId, so at most one reply field is
                // open at a time.
                if (editing.value?.reviewId == c.reviewId) {
                    // Input longer than REPLY_MAX is refused whole rather than cut. For example, a
                    // paste that would pass the limit leaves the draft unchanged.
                    OutlinedTextField(
                        draft.value, { if (it.length <= RatingsApi.REPLY_MAX) draft.value = it },
                        Modifier.fillMaxWidth().testTag("review_reply_field"),
                        label = { Text(RatingWords.yourReply()) },
                        supportingText = { Text(RatingWords.replyHint()) },
                    )
                    if (sendErr.value.isNotBlank()) ErrorText(sendErr.value)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancel closes the field and clears the draft and the send error; it is
                        // disabled while a send is running.
                        TextButton({ editing.value = null; draft.value = ""; sendErr.value = "" }, enabled = !sending.value, content = ReviewsPartComposableSingletons.cancelLabel)
                        OutlinedButton(
                            {
                                // sending is set before the launch so both buttons disable at
                                // once. The draft is trimmed before it is passed to
                                // SendReviewReply.
                                sending.value = true; sendErr.value = ""
                                scope.launch { SendReviewReply(kind, id, c, draft.value.trim(), items, editing, draft, context, notice, retry, sendErr, sending)() }
                            },
                            Modifier.heightIn(min = 48.dp).testTag("review_reply_send"),
                            enabled = !sending.value && draft.value.isNotBlank(),
                        ) { Text(RatingWords.send()) }
                    }
                } else {
                    c.reply?.let { reply ->
                        ReplyBox(10.dp) {
                            Text(RatingWords.yourReply(), style = ratingText(12, 18, FontWeight.Bold))
                            Text(reply.text, style = ratingText(14, 24))
                        }
                    }
                    if (p.canReply) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Opening the editor prefills the draft with the existing reply, or starts
                        // empty when there is none.
                        val edit = { editing.value = c; draft.value = c.reply?.text.orEmpty(); sendErr.value = "" }
                        if (c.reply == null) TextButton(edit, Modifier.testTag("review_reply"), content = ReviewsPartComposableSingletons.replyLabel)
                        else {
                            TextButton(edit, Modifier.testTag("review_reply_change"), content = ReviewsPartComposableSingletons.changeLabel)
                            // Delete only records the comment and clears the old error; the dialog
                            // drawn below the column does the work.
                            TextButton({ deleting.value = c; delErr.value = null }, Modifier.testTag("review_reply_delete"), content = ReviewsPartComposableSingletons.deleteLabel)
                        }
                    }
                }
            }
        }
        if (p.canReply) Text(RatingWords.ownerFooter(), style = ratingText(13, 20), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Paging failures go to moreErr, separate from err, so a failed later page leaves the
        // loaded list in place.
        ErrorText(moreErr.value)
        // Clears the previous paging error and sets busy before launching, so a second tap finds
        // busy already true.
        next.value?.let { n ->
            OutlinedButton(
                { if (!busy.value) { busy.value = true; moreErr.value = null; scope.launch { loadOwnerReviewsPage(kind, id, n, items, next, moreErr, busy) } } },
                Modifier.heightIn(min = 48.dp).testTag("reviews_more"), enabled = !busy.value,
            ) { Text(RatingWords.more()) }
        }
    }
    // Drawn outside the column, so the dialog can appear whatever the column is showing.
    deleting.value?.let { c -> DeleteReplyDialog(kind, id, c, items, deleting, delErr, delBusy) }
}

/**
 * Confirm dialog for deleting a reply. While delBusy is set, tapping outside does nothing and both
 * buttons are disabled. Confirm sets delBusy, clears the old error and hands the shared states to
 * deleteOwnerReview.
 */
@Composable
private fun DeleteReplyDialog(
    kind: String, id: String, c: RatedComment, items: MutableState<List<RatedComment>>,
    deleting: MutableState<RatedComment?>, delErr: MutableState<String?>, delBusy: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { if (!delBusy.value) deleting.value = null },
        title = { Text(RatingWords.deleteTitle()) },
        text = { Column { Text(RatingWords.deleteText()); ErrorText(delErr.value) } },
        confirmButton = {
            TextButton(
                { delBusy.value = true; delErr.value = null; scope.launch { deleteOwnerReview(kind, id, c, items, deleting, context, delErr, delBusy) } },
                Modifier.testTag("review_reply_delete_yes"), enabled = !delBusy.value,
            ) { Text(RatingWords.delete(), color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = { TextButton({ deleting.value = null }, enabled = !delBusy.value) { Text(RatingWords.keep()) } },
    )
}
