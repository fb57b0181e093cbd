package com.garreto.blood.listings

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Rating button for [kind]/[id] that opens [RateDialog]. [name] is the *other* party.
 * [showRating] adds the optional 1–5 stars.
 */
@Composable
internal fun RateButtonFor(
    kind: String,
    id: String,
    name: String,
    basis: RateBasis,
    showRating: Boolean = false,
    /** [RateMemory] key — so we auto-suggest rating only the first time ever. */
    auto: String? = null,
    modifier: Modifier = Modifier,
) {
    // A blank id or a closed gate renders nothing.
    if (id.isBlank() || !RateGate.rememberOn(kind)) return
    val context = LocalContext.current
    // Keyed by target, so switching kind or id hides the button until the new check returns.
    var check by remember(kind, id) { mutableStateOf<RateCheck?>(null) }
    var open by remember { mutableStateOf(false) }
    // tick is bumped after a completed rating to re-run the check and refresh the label. The tick
    // == 0 test keeps that refresh from auto-opening the dialog again.
    var tick by remember { mutableIntStateOf(0) }

    LaunchedEffect(kind, id, tick) {
        runCatching { RateApi.check(kind, id) }
            // Cancellation of this effect must propagate; timeouts count as a failed check.
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .onSuccess { c ->
                check = c
                // firstTime is checked last so the && chain reaches it only when every other
                // condition holds. The first-time memory is used up only when the dialog actually
                // auto-opens, and only on the first check (tick == 0). It never opens while
                // another shared prompt is pending.
                if (
                    tick == 0 &&
                    auto != null &&
                    c.canRate &&
                    c.rating == null &&
                    RatePrompts.pending.value == null &&
                    RateMemory.firstTime(context, kind, auto)
                ) {
                    open = true
                }
            }
    }
    // Nothing renders until a check succeeds. A failed or timed-out check leaves no button and no
    // dialog.
    val c = check ?: return

    if (c.canRate) {
        // A manual open also calls firstTime for the auto key, so this target is never
        // auto-prompted afterwards.
        TextButton(
            onClick = {
                if (auto != null) RateMemory.firstTime(context, kind, auto)
                open = true
            },
            modifier = modifier
                .heightIn(min = 48.dp)
                .testTag("rate_open"),
        ) {
            val r = c.rating
            ButtonContent(
                false,
                label =
                    if (r != null) {
                        // yourRating may yield null, which falls back to the plain rate label.
                        RatingWords.yourRating(r) ?: RatingWords.rate()
                    } else {
                        RatingWords.rate()
                    },
                icon = R.drawable.ic_star,
            )
        }
    }
    if (open) {
        RateDialog(
            kind = kind,
            id = id,
            name = name,
            basis = basis,
            check = c,
            showRating = showRating,
            onDismiss = { open = false },
            onDone = {
                open = false
                tick++
            },
        )
    }
}

/**
 * A null check is treated as a first rating with no prior stars or comment.
 */
@Composable
fun RateDialog(
    kind: String,
    id: String,
    name: String,
    basis: RateBasis,
    check: RateCheck?,
    showRating: Boolean = false,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // This is true only when a prior rating exists. It switches the dialog to the edit title, edit
    // label and RateApi.update instead of submit.
    val canRate = check?.rating != null

    // These are keyed by target and survive configuration changes. Rating 0 means no star is
    // selected, which keeps submit disabled when stars are shown.
    var rating by rememberSaveable(kind, id) { mutableIntStateOf(check?.rating ?: 0) }
    var comment by rememberSaveable(kind, id) { mutableStateOf(check?.comment ?: "") }
    var sending by remember { mutableStateOf(false) }
    var thanks by remember { mutableStateOf<String?>(null) }
    // Computed once per dialog, so the thanks text keeps the month in which the dialog opened.
    val month = remember { RatingsApi.thisMonth() }

    // Dismissal is ignored while a request is in flight, so its result lands in this dialog.
    CardDialog(
        onDismiss = { if (!sending) onDismiss() },
        containerColor = scheme.surfaceContainerLowest,
        tag = "rate_dialog",
        scrollable = true,
        shape = RoundedCornerShape(20.dp),
    ) {
        Column(
            Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_star),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = scheme.primary,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text =
                    stringResource(
                        if (thanks != null) R.string.rate_thanks_title else {
                            if (canRate) R.string.rate_edit_title else R.string.rate_title
                        },
                    ),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = name,
                style = MaterialTheme.typography.titleMedium,
                color = scheme.primary,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = thanks ?: basis.body,
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(18.dp))

            if (thanks != null) {
                Button(
                    onClick = onDone,
                    modifier = Modifier.testTag("rate_done"),
                ) { Text(stringResource(R.string.ok)) }
                // After success only the OK button remains. The form is skipped, and onDone (not
                // onDismiss) closes the dialog.
                return@Column
            }

            if (showRating) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    modifier = Modifier.padding(bottom = 14.dp),
                ) {
                    for (n in 1..5) {
                        val on = n <= rating
                        IconButton(
                            onClick = { rating = n },
                            modifier =
                                Modifier
                                    .heightIn(min = 48.dp)
                                    .widthIn(min = 48.dp)
                                    .testTag("rate_star_$n"),
                        ) {
                            Icon(
                                painter = painterResource(if (on) R.drawable.ic_star else R.drawable.ic_star_outline),
                                contentDescription =
                                    context.getString(
                                            if (on) R.string.rate_star_on else R.string.rate_star,
                                            n,
                                        ),
                                modifier = Modifier.size(40.dp),
                                tint = if (on) scheme.primary else scheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }

            OutlinedTextField(
                value = comment,
                onValueChange = { comment = it },
                label = { Text(stringResource(R.string.rate_comment)) },
                supportingText = {
                    Text(stringResource(R.string.rate_comment_hint), style = MaterialTheme.typography.labelSmall)
                },
                singleLine = false,
                maxLines = 3,
                shape = RoundedCornerShape(16.dp),
                keyboardOptions =
                    KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        keyboardType = KeyboardType.Text,
                    ),
                modifier =
                    Modifier
                        .testTag("rate_comment")
                        .fillMaxWidth(),
            )
            Spacer(Modifier.height(if (showRating) 10.dp else 2.dp))
            Text(
                text = stringResource(R.string.rate_moderated),
                style = MaterialTheme.typography.labelSmall,
                color = scheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(18.dp))

            // With stars shown, at least one star must be picked. Without them, an empty comment
            // may be submitted.
            Button(
                enabled = !sending && (!showRating || rating in 1..5),
                onClick = {
                    sending = true
                    scope.launch {
                        // A blank or whitespace-only comment is sent as null, so "  " becomes
                        // null.
                        val comment2 = comment.trim().takeIf { it.isNotEmpty() }
                        // Any exception thrown by update or submit counts as a failure and shows
                        // the error toast.
                        val ok = runCatching {
                                // Stars are sent only when shown. With showRating false, a prior
                                // rating of 4 still held in state is sent as null.
                                val r = if (showRating && rating in 1..5) rating else null
                                if (canRate) RateApi.update(kind, id, r, comment2) else RateApi.submit(kind, id, r, comment2)
                            }
                                .isSuccess
                        // sending is cleared before branching, so after an error the submit button
                        // is enabled again for a retry.
                        sending = false
                        if (ok) {
                            thanks = context.getString(R.string.rate_thanks_body, month)
                        } else {
                            Toast
                                .makeText(
                                    context,
                                    R.string.rate_toast_error,
                                    Toast.LENGTH_LONG,
                                ).show()
                        }
                    }
                },
                modifier = Modifier.testTag("rate_submit"),
            ) {
                if (sending) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Text(if (canRate) stringResource(R.string.rate_edit_submit) else stringResource(R.string.rate_submit))
            }
        }
    }
}

/** The single shared rating prompt host. */
@Composable
fun RatePromptHost() {
    val context = LocalContext.current
    // The memory is initialised once for the host's lifetime in composition.
    LaunchedEffect(Unit) { RateMemory.init(context) }
    // Turn each ended call into a rating prompt.
    LaunchedEffect(Unit) {
        // Each ended call is offered in its own child coroutine, so a slow offer does not hold up
        // collecting the next call.
        RatePrompts.endedCall.collect { call -> launch { RatePrompts.offer(context, call) } }
    }
    // Only the single pending prompt is shown. Clearing pending on dismiss or done removes the
    // dialog.
    val p = RatePrompts.pending.value ?: return
    RateDialog(
        kind = p.kind,
        id = p.id,
        name = p.name,
        basis = p.basis,
        check = p.prior,
        showRating = p.person,
        onDismiss = { RatePrompts.pending.value = null },
        // Run the prompt's own action only once the dialog is done.
        onDone = {
            RatePrompts.pending.value = null
            p.onDone()
        },
    )
}
