/*
 * Compose UI that shows a prescription's current status and the history of its steps. RxStatusLine
 * turns RxStateText.primary and secondary into a colored chip and icon lines, using toneColors to
 * map the tone string to container and content colors. RxTimelineCard puts that status line over a
 * step timeline that folds when long, then adds action buttons chosen by the same RxStateText
 * checks. The card keeps only its expand flag locally and hands the user's actions back to the
 * caller through onMark and onNewer.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.TextButton

/**
 * The prescription's status: a primary chip colored by its tone, followed by
 * the secondary icon lines from RxStateText. Shows nothing when there is no
 * primary status.
 */
@Composable
fun RxStatusLine(rx: Rx) {
    // primary is a pair of label text and tone name; when it is null the function returns before
    // composing anything, so the secondary lines are skipped too.
    val primary = RxStateText.primary(rx) ?: return
    // The first color fills the chip and the second colors both its text and the small dot, so the
    // dot always matches the label.
    val tone = primary.second.toneColors()
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = tone.first,
            contentColor = tone.second,
            modifier = Modifier.testTag("rx-status-chip"),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            ) {
                Box(modifier = Modifier.size(8.dp).background(tone.second, CircleShape))
                Spacer(Modifier.width(6.dp))
                Text(
                    primary.first,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Each secondary entry is destructured as an icon and its text, and they appear in the
        // order RxStateText returns them.
        RxStateText.secondary(rx).forEach { (icon, text) ->
            IconLine(icon, text)
        }
    }
}

/**
 * The status line, the step timeline and the actions that apply to the
 * prescription's state. Shows nothing when the prescription has no state.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RxTimelineCard(
    rx: Rx,
    busy: Boolean = false,
    onMark: ((Boolean) -> Unit)? = null,
    onNewer: ((String) -> Unit)? = null,
) {
    // A prescription without state renders no card at all, not even the heading.
    val state = rx.state ?: return
    val cs = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth().testTag("rx-timeline"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                tr("Where it is now", "এখন কোন অবস্থায়"),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(8.dp))
            RxStatusLine(rx)

            // A null timeline counts as empty, and the 12dp gap below the status line is only
            // added when there are steps to show.
            val timeline = state.timeline.orEmpty()
            if (timeline.isNotEmpty()) Spacer(Modifier.height(12.dp))

            // Long timelines are folded: keep the first step and the last
            // four, with a button that shows the hidden steps.
            val showToggle = remember { mutableStateOf(false) }
            // Folding starts only above eight steps and stops once the user expands. With 12
            // steps, hidden is 12 - 5 = 7, and the list shows step 1 plus steps 9 to 12. With
            // exactly 8 steps nothing is folded.
            val hidden = if (!showToggle.value && timeline.size > 8) timeline.size - 5 else 0
            val visible =
                if (hidden > 0) listOf(timeline.first()) + timeline.takeLast(4) else timeline

            // The "earlier steps" button goes just before visible index 1, between the kept first
            // step and the last four. It only appears while something is hidden, and tapping it
            // sets the flag so the next recomposition lists every step.
            visible.forEachIndexed { i, step ->
                if (i == 1 && hidden > 0) {
                    TextButton(
                        onClick = { showToggle.value = true },
                        modifier = Modifier.padding(start = 16.dp).testTag("rx-steps-more"),
                    ) {
                        Text(
                            tr("$hidden earlier steps", "আগের আরও ${num(hidden)}টা ধাপ"),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
                // IntrinsicSize.Min makes the row as tall as its tallest child, so fillMaxHeight
                // on the marker column matches the height of the step text.
                Row(
                    modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Marker dot plus a guide line down to the next step,
                    // spanning the row height.
                    Column(
                        modifier = Modifier.width(16.dp).fillMaxHeight(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Cancelled steps are marked in the error color and every other kind in
                        // primary.
                        val dotColor =
                            if (step.kind == "cancelled") cs.error else cs.primary
                        val dot = Modifier.padding(top = 5.dp).size(10.dp)
                        // Steps that are still ahead get a hollow ring, and steps already reached
                        // get a filled dot of the same size.
                        Box(
                            modifier =
                                if (step.ahead) dot.border(2.dp, dotColor, CircleShape)
                                else dot.background(dotColor, CircleShape),
                        )
                        // The guide line is drawn only for steps that have a step below them.
                        // weight(1f) lets it fill whatever column height is left under the dot.
                        if (i < visible.lastIndex) {
                            Box(
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .width(2.dp)
                                    .weight(1f)
                                    .background(cs.outlineVariant),
                            )
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the step text all the width the marker and date do not
                    // need, which pushes the date to the end of the row. The 10dp bottom padding
                    // spaces the steps apart, and the last step gets none.
                    Text(
                        RxStateText.stepText(step),
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (step.ahead) cs.onSurfaceVariant else cs.onSurface,
                        modifier =
                            Modifier
                                .weight(1f)
                                .padding(bottom = if (i < visible.lastIndex) 10.dp else 0.dp)
                                .testTag("rx-step"),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        RxStateText.stepDate(step),
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // The cancellation note is shown below its step.
                if (step.kind == "cancelled" && step.note.isNotBlank()) {
                    // The 24dp start inset is the 16dp marker column plus the 8dp spacer, so the
                    // note lines up with the step text. The outer padding sets its position, and
                    // the inner padding sits inside the rounded background.
                    Text(
                        step.note,
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                        modifier =
                            Modifier
                                .padding(
                                    start = 24.dp,
                                    top = 4.dp,
                                    bottom = if (i < visible.lastIndex) 10.dp else 0.dp,
                                )
                                .fillMaxWidth()
                                .background(cs.surfaceContainerHighest, RoundedCornerShape(8.dp))
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                .testTag("rx-cancel-note"),
                    )
                }
            }

            // Actions that depend on the state.
            val newer = state.supersededBy.takeIf { state.pastReason == "superseded" }
            // onMark is kept only when the state allows either marking done or reopening;
            // otherwise mark is null and no mark button is shown. newer is set only when
            // pastReason is "superseded".
            val mark = onMark.takeIf { RxStateText.canMarkDone(rx) || RxStateText.canReopen(rx) }
            // && binds tighter than ||, so the action row appears if mark exists, or if both a
            // newer prescription and an onNewer handler exist.
            if (mark != null || newer != null && onNewer != null) {
                Spacer(Modifier.height(12.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The button hands newer.first to onNewer, so nothing is shown when either the
                    // superseding reference or the handler is missing.
                    if (newer != null && onNewer != null) {
                        FilledTonalButton(
                            onClick = { onNewer(newer.first) },
                            modifier = Modifier.testTag("rx-newer"),
                        ) {
                            Text(tr("Opens the newer prescription", "নতুন প্রেসক্রিপশন দেখুন"))
                        }
                    }
                    if (mark != null) {
                        // Which action the button performs is decided here. If canMarkDone is true
                        // it calls mark(true) with the "Finished" label. Otherwise canReopen must
                        // have been true, so it calls mark(false) and is tagged rx-reopen.
                        val done = RxStateText.canMarkDone(rx)
                        // The button is disabled while busy, and the same flag goes to
                        // ButtonContent so it can show a busy state instead of reacting to
                        // repeated taps.
                        OutlinedButton(
                            onClick = { mark(done) },
                            modifier = Modifier.testTag(if (done) "rx-mark-done" else "rx-reopen"),
                            enabled = !busy,
                        ) {
                            ButtonContent(
                                busy = busy,
                                label =
                                    if (done) tr("Finished", "শেষ হয়েছে")
                                    else tr("Make ongoing again", "আবার চলমান করুন"),
                                icon = if (done) R.drawable.ic_check_circle else R.drawable.ic_history,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Container and content colors for a status tone. */
@Composable
private fun String.toneColors(): Pair<Color, Color> {
    val cs = MaterialTheme.colorScheme
    // Tone names are matched exactly. Any name not listed, including an unexpected one, falls back
    // to the surfaceVariant pair.
    return when (this) {
        "primary" -> cs.primaryContainer to cs.onPrimaryContainer
        "good" -> cs.tertiaryContainer to cs.onTertiaryContainer
        "info" -> cs.secondaryContainer to cs.onSecondaryContainer
        "error" -> cs.errorContainer to cs.onErrorContainer
        "muted" -> cs.surfaceContainerHighest to cs.onSurfaceVariant
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
}
