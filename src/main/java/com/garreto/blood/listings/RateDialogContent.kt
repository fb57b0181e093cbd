/*
 * Renders a rating form whose state lives entirely in holders owned by the caller: stars, comment,
 * busy and err are read on every recomposition and written by the star taps, the text field and
 * Send. Picking a star or editing the comment clears err, so a stale error disappears as soon as
 * the user changes something. Send sets busy before launching submitRating on the caller's scope.
 * While busy is true, the stars, the text field and both buttons are disabled. A stars value of 0
 * means nothing is picked yet, and that keeps Send disabled.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The dialog body: what we're rating, the 1–5 stars, an optional short comment, the
 * private note of what it feeds, then the two controls — Send (primary, full-width)
 * then Later (secondary outlined) right beneath it.
 *
 * Wrapped in `verticalScroll` so the bottom actions stay reachable on small screens
 * and large fonts.
 */
@Composable
internal fun RateDialogContent(
    basis: RateBasis,
    name: String,
    person: Boolean,
    prior: RateCheck?,
    kind: String,
    cs: ColorScheme,
    stars: MutableIntState,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    comment: MutableState<String>,
    month: String,
    scope: CoroutineScope,
    id: String,
    context: Context,
    onDone: () -> Unit,
    onDismiss: () -> Unit,
    change: Boolean,
) {
    // The padding comes after verticalScroll in the chain, so it sits inside the scrolled content
    // and scrolls with it rather than staying fixed around the viewport.
    Column(
        modifier =
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // What you're rating, named above everything; omitted entirely when there's no line.
        basis.line?.let { line ->
            Row(modifier = Modifier.testTag("rate_basis"), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The icon gets a null description because the text beside it already says what is
                // being rated.
                AppIcon(basis.icon, null, Modifier.size(16.dp), cs.primary)
                Text(line, style = ratingText(13, 20), color = cs.onSurfaceVariant)
            }
        }
        Text(
            RateWords.title(name, person),
            style = ratingText(19, 27, FontWeight.Bold),
            modifier = Modifier.semantics(mergeDescendants = false) { heading() }.testTag("rate_title"),
        )
        // A previous rating takes priority: if prior or its rating is null, the line falls back to
        // the kind-based wording instead.
        Text(
            prior?.rating?.let { RateWords.before(it) } ?: RateWords.sub(kind),
            style = ratingText(14, 22),
            color = cs.onSurfaceVariant,
            modifier = Modifier.testTag("rate_sub"),
        )

        // The five stars — large enough to hit, each its own labelled button.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            (1..5).forEach { n ->
                val chosen = n == stars.intValue
                // The chosen flag needs an exact match, while the filling below uses <=. At a
                // rating of 3, stars 1 to 3 are drawn filled but only star 3 reports itself as
                // selected.
                Box(
                    modifier =
                        Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .clickable(enabled = !busy.value, role = Role.Button) {
                                // Taps only ever set a value from 1 to 5, so once a star is picked
                                // the form cannot go back to 0.
                                stars.intValue = n
                                // Clearing the error here and in the comment field means a failed
                                // send's message lasts only until the next edit.
                                err.value = null
                            }
                            .semantics(mergeDescendants = false) {
                                // Each star's description and selected state are recomputed from
                                // stars.intValue on every recomposition, so they follow the
                                // current pick.
                                contentDescription = RateWords.star(n, chosen)
                                selected = chosen
                            }
                            .testTag("rate_star_$n"),
                    contentAlignment = Alignment.Center,
                ) {
                    // Every star up to the current rating is drawn filled.
                    StarShape(if (n <= stars.intValue) 1f else 0f, 32.dp, starColor(), cs.outline, true)
                }
            }
        }

        // Optional comment, capped at 300 characters, with a counter below.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(RateWords.commentLabel(), style = ratingText(14, 20, FontWeight.SemiBold))
            // Input longer than the cap is cut rather than rejected: pasting 320 characters keeps
            // the first 300. Each edit also clears err.
            OutlinedTextField(
                value = comment.value,
                onValueChange = { comment.value = it.take(300); err.value = null },
                singleLine = false,
                minLines = 3,
                maxLines = 6,
                textStyle = ratingText(15, 22),
                shape = RoundedCornerShape(10.dp),
                enabled = !busy.value,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .semantics(mergeDescendants = false) { contentDescription = RateWords.commentLabel() }
                        .testTag("rate_comment"),
            )
            // The counter takes the same 300 limit as the take(300) above, so the two numbers must
            // be changed together.
            CounterLine(RateWords.noPhone(), comment.value.length, 300)
        }

        // The private note of what this rating feeds.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(cs.surfaceContainerLow)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AppIcon(R.drawable.ic_lock, null, Modifier.padding(top = 2.dp).size(18.dp), cs.primary)
            // The note combines the month passed in with the basis's last day.
            Text(
                RateWords.info(month, basis.lastDay),
                style = ratingText(13, 21),
                modifier = Modifier.testTag("rate_info"),
            )
        }

        // ErrorText receives err.value, which is null whenever no send has failed since the last
        // edit or star tap.
        ErrorText(err.value)

        // The actions, top to bottom: the one main call, full-width…
        Column(
            modifier = Modifier.padding(top = 4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Button(
                onClick = onClick@{
                    // The guard repeats the enabled condition. A second tap that lands before
                    // recomposition has disabled the button still returns here without sending
                    // twice.
                    if (busy.value || stars.intValue == 0) return@onClick
                    // Busy is set synchronously, before the coroutine starts, so that a repeat
                    // click is caught by the guard above.
                    busy.value = true
                    err.value = null
                    // The launch uses the caller's scope, so the send's lifetime follows whatever
                    // owns that scope rather than this composable.
                    scope.launch {
                        // On failure the stars and comment stay as entered, so Send can be retried
                        // without retyping; busy is cleared either way.
                        submitRating(kind, id, stars, comment, onDone, context, err, busy)
                    }
                },
                enabled = stars.intValue > 0 && !busy.value,
                shape = RoundedCornerShape(24.dp),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag("rate_send"),
            ) {
                // While busy, the label switches to the busy wording; otherwise change picks which
                // send wording is shown.
                Text(if (busy.value) RateWords.busy() else RateWords.send(change))
            }
            // …then the safe exit, full-width, on a surfaceContainerLowest container.
            OutlinedButton(
                onClick = onDismiss,
                enabled = !busy.value,
                shape = RoundedCornerShape(24.dp),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag("rate_later"),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = cs.surfaceContainerLowest),
            ) { Text(RateWords.later()) }
        }
    }
}
