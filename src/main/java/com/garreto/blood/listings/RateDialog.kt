/*
 * Shows a rating button and dialog for a target named by kind and id, and hosts one shared rating
 * prompt driven by RatePrompts. RateButtonFor fetches a RateCheck from RateApi, stays hidden until
 * that check succeeds, and may open the dialog by itself once. Finishing the dialog closes it and
 * bumps a counter that reruns the check, so the label reflects the new rating. RateDialog keeps
 * the star, comment, busy and error state and hands it all to RateDialogContent. RatePromptHost
 * passes each ended call to an EndedCallCollector and shows RateDialog for whatever
 * RatePrompts.pending holds, clearing it on dismiss or completion.
 */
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
    // A blank id or a kind that RateGate.rememberOn rejects draws nothing at all.
    if (id.isBlank() || !RateGate.rememberOn(kind)) return
    val context = LocalContext.current
    // Keyed by kind and id, so switching target resets this to null and hides the button until
    // that target's own check arrives.
    var check by remember(kind, id) { mutableStateOf<RateCheck?>(null) }
    var open by remember { mutableStateOf(false) }
    // Used as an effect key, so each increment from onDone refetches the check.
    var tick by remember { mutableIntStateOf(0) }

    // Restarts whenever kind, id or tick changes; a failed check leaves the previous value in
    // place.
    LaunchedEffect(kind, id, tick) {
        runCatching { RateApi.check(kind, id) }
            // Cancellation of this effect must propagate; timeouts count as a failed check.
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .onSuccess { c ->
                check = c
                // Auto-open only on the first check (tick 0), with an auto key, when the user may
                // rate, has not rated yet and no shared prompt is pending. RateMemory.firstTime
                // sits last, so short-circuiting consults it only when every other condition
                // holds.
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
    // Nothing is drawn until some check has succeeded.
    val c = check ?: return

    if (c.canRate) {
        // A manual tap also calls RateMemory.firstTime with the auto key, ignoring its result.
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
                        // Falls back to the plain rate label when yourRating gives no text for
                        // this rating.
                        RatingWords.yourRating(r) ?: RatingWords.rate()
                    } else {
                        RatingWords.rate()
                    },
                icon = R.drawable.ic_star,
            )
        }
    }
    // open is only set by the button or the auto-open, and both require canRate.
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
    // These are keyed by target and survive configuration changes. Rating 0 means no star is
    // chosen, which keeps Send disabled.
    val stars = rememberSaveable(kind, id) { mutableIntStateOf(check?.rating ?: 0) }
    val comment = rememberSaveable(kind, id) { mutableStateOf(check?.comment ?: "") }
    // Plain remember, so busy and error reset on a configuration change while stars and comment
    // persist.
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // Computed once per dialog, so the note keeps the month in which the dialog opened.
    val month = remember { RatingsApi.thisMonth() }

    // Outside dismissal is ignored while busy, so the dialog cannot close mid-send.
    CardDialog(
        onDismiss = { if (!busy.value) onDismiss() },
        containerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
        tag = "rate_dialog",
        shape = RoundedCornerShape(20.dp),
    ) {
        // The final argument is true when the check already carried a rating, meaning this edits
        // an earlier one.
        RateDialogContent(basis, name, showRating, check, kind, MaterialTheme.colorScheme, stars, busy, err, comment,
            month, scope, id, context, onDone, onDismiss, check?.rating != null)
    }
}

/** The single shared rating prompt host. */
@Composable
fun RatePromptHost() {
    val context = LocalContext.current
    // RateMemory is initialised once for as long as the host stays composed.
    LaunchedEffect(Unit) { RateMemory.init(context) }
    // Turn each ended call into a rating prompt.
    LaunchedEffect(Unit) {
        // Each call is emitted in its own child coroutine, so collection keeps going without
        // waiting for emit.
        RatePrompts.endedCall.collect { call -> launch { EndedCallCollector(context, this).emit(call) } }
    }
    // While nothing is pending the host draws nothing.
    val p = RatePrompts.pending.value ?: return
    // The prompt's prior check seeds stars and comment, and its person flag decides whether stars
    // are shown.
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
