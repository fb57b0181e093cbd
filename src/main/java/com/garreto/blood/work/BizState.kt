/*
 * Composables that turn a shop, blood bank or home-care record into a one-line status, with a
 * tone-coloured leading word and an optional action verb. Each head-line function gets a StateWhy
 * from StateWhys and returns without drawing if it gets null; otherwise it may build a verb
 * handler, then passes both to BizStateLine. BizStateLine draws a flat row when LocalInHead is
 * set, or a rounded card with a tone dot and a clickable verb otherwise. BankHeadLine keeps its
 * own busy flag and error note, and HomeCareHeadLine fetches stats and publishes them to
 * HomeCareNow.stats.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.R
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBanks
import com.garreto.blood.core.HolidayDark
import com.garreto.blood.core.HolidayLight
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.HomeVisitSettings

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The inline-content id used by appendInlineContent in BreakHint, and also the key of its
 * inlineContent map; the two must match or the icon is not drawn.
 */
private const val GEAR = "gear"

/** Set by the header: there the state line sits flat, without its card. */
val LocalInHead = staticCompositionLocalOf { false }

/** Set where a break line should carry the settings hint below it. */
val LocalHeadGear = staticCompositionLocalOf { false }

/**
 * Draws nothing when StateWhys.shop returns null. Missing facts are passed as null, 0, an empty
 * list, false or an empty string. Verbs are wired to callbacks only when part is true; otherwise
 * the verb shows but cannot be clicked.
 */
@Composable
fun ShopHeadLine(
    r: WorkUnit,
    mine: ShopFacts?,
    busy: Boolean,
    now: Long,
    onEdit: () -> Unit = {},
    onPause: () -> Unit = {},
    onEndDays: () -> Unit = {},
    action: Boolean = true,
    part: Boolean = false,
) {
    val closed = StateWhys.shop(
        mine?.listingStatus,
        r.status,
        r.pausedUntil,
        mine?.openNow,
        mine?.override,
        mine?.overrideUntil ?: 0L,
        mine?.closedUntil ?: 0L,
        mine?.closedDays ?: emptyList(),
        mine?.open24 == true,
        mine?.openAt ?: "",
        mine?.closeAt ?: "",
        now
    ) ?: return

    // A good line with no action of its own gets the pause link,
    // unless the caller turns actions off.
    val work = when {
        // For example, tone "good" with no action and action=true becomes action "pause", while a
        // "warn" line, or any line that already has a verb, passes through unchanged.
        !action || closed.action != null || closed.tone != "good" -> closed
        else -> closed.copy(action = "pause")
    }
    // The handler is remembered against the three callbacks, so it is rebuilt only when one of
    // them changes. Any verb other than "pause" or "endDays", such as "reopen", "resume" or
    // "endBreak", goes to onEdit.
    val run: ((String) -> Unit)? = if (part) remember(onEdit, onPause, onEndDays) { { a: String ->
        when (a) {
            "pause" -> onPause()
            "endDays" -> onEndDays()
            else -> onEdit()
        }
    } } else null

    // The test tag differs by use: for id 7 it is "state_part_7" when part is true and
    // "head_state_7" otherwise.
    BizStateLine(
        work,
        run,
        busy,
        tag = (if (part) "state_part_" else "head_state_") + r.id
    )
}

/**
 * A blank status is passed as null, and extras.openNow takes precedence over the bank's own
 * openNow. The busy flag and note live in this composable, so each bank line tracks its own
 * action.
 */
@Composable
fun BankHeadLine(b: BloodBank, withName: Boolean, now: Long, onTap: () -> Unit = {}, part: Boolean = false) {
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var doneNote by remember { mutableStateOf<String?>(null) }
    val why = StateWhys.bank(
        b.status.takeIf { it.isNotBlank() },
        b.extras.closedToday(now),
        b.extras.openNow ?: b.openNow,
        b.closedDays, b.open24, b.openAt, b.closeAt, now
    ) ?: return
    // Only one action runs at a time; its failure shows under the line.
    val run: ((String) -> Unit)? = if (part) remember(scope, b, onTap) { { a: String ->
        if (!busy) {
            // busy is set before the coroutine starts, so a second tap is dropped by the !busy
            // check and the verb is disabled until finally clears it.
            busy = true; doneNote = null
            scope.launch {
                try {
                    // onTap runs first; if it throws, setClosedToday is skipped and the message
                    // shows as the note.
                    onTap()
                    // The bank's verbs are "closeToday" and "open"; a success clears the note.
                    BloodBanks.setClosedToday(b.id, a == StateWhys.CLOSE_TODAY)
                    doneNote = null
                } catch (e: CancellationException) { throw e } catch (e: Throwable) {
                    // Cancellation is rethrown above so a cancelled scope is not shown as a
                    // failure; other errors show their message, or the fallback text when the
                    // message is null.
                    doneNote = e.message ?: "Couldn't update that just now."
                } finally { busy = false }
            }
        }
    } } else null
    BizStateLine(
        why,
        run,
        busy,
        if (withName) b.name else null,
        (if (part) "state_part_bank_" else "bank_state_") + b.id
    )
    // Drawn under the line; it receives null when there is no failure or a retry is running.
    ErrorText(doneNote)
}

/** The shared line itself. Tone colours the reason; the store name
 *  (if any) keeps the normal text colour so the tone keeps its meaning. */
@Composable
fun BizStateLine(
    why: StateWhy,
    run: ((String) -> Unit)?,
    busy: Boolean = false,
    prefix: String? = null,
    tag: String = "state_line"
) {
    // Header mode shows only the text: no card, no tone dot and no verb, so run and busy have no
    // effect here.
    if (LocalInHead.current) {
        // In the header the line sits flat, without the card.
        val gear = why.action == "endBreak" && LocalHeadGear.current
        // The hint appears only for an "endBreak" line under a true LocalHeadGear; every other
        // header line takes the single-row branch.
        if (gear) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    Modifier.heightIn(min = 36.dp).testTag(tag),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        headLineText(why, prefix),
                        Modifier.testTag(tag + "_text"),
                        style = headLineStyle()
                    )
                }
                // A break carries its settings hint on the line below.
                BreakHint(Modifier.testTag(tag + "_hint"))
            }
        } else {
            Row(
                Modifier.heightIn(min = 36.dp).testTag(tag),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    headLineText(why, prefix),
                    Modifier.testTag(tag + "_text"),
                    style = headLineStyle()
                )
            }
        }
        return
    }
    // The card branch shows the verb as well as the text.
    val scheme = MaterialTheme.colorScheme
    // The dot colour, and also the colour of the pause, reopen and resume verbs.
    val ring = toneColor(why.tone)

    Surface(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .testTag(tag),
        shape = RoundedCornerShape(12.dp),
        color = scheme.surfaceContainerHigh
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Box(
                Modifier.size(10.dp).clip(CircleShape).background(ring)
            )
            // weight(1f) lets the text take the free width, which pushes the verb to the end of
            // the row.
            Text(
                headLineText(why, prefix),
                Modifier.weight(1f).testTag(tag + "_text"),
                style = headLineStyle()
            )
            // Unknown verbs are labelled "Edit", which matches the onEdit fallback in
            // ShopHeadLine.
            why.action?.let { verb ->
                val label = when (verb) {
                    "pause" -> "Pause"
                    "reopen" -> "Reopen"
                    "resume" -> "Resume"
                    "endDays" -> "End days-off"
                    "endBreak" -> "End break"
                    else -> "Edit"
                }
                // Pause, reopen and resume carry the tone colour; the
                // other verbs stay onSurface.
                val verbColor = if (verb == "pause" || verb == "reopen" || verb == "resume") ring
                    else scheme.onSurface
                // The label stays visible but is disabled while run is null or an action is busy.
                Text(
                    label,
                    Modifier.clickable(enabled = run != null && !busy) { run?.invoke(verb) },
                    color = verbColor,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** The break hint, with the ⚙ in its text drawn as the settings icon. */
@Composable
private fun BreakHint(modifier: Modifier) {
    // limit = 2 splits only at the first gear: "Tap ⚙ to edit" becomes ["Tap ", " to edit"]. Text
    // without a gear gives one part and renders plain.
    val parts = StateWhys.breakHint().split("\u2699", limit = 2)
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    val text = buildAnnotatedString {
        append(parts[0])
        if (parts.size > 1) {
            // HeadText.settings() is the alternate text for the icon slot in the annotated string.
            appendInlineContent(GEAR, HeadText.settings())
            append(parts[1])
        }
    }
    // A 16sp square slot centred on the text line. The icon is tinted with the same
    // onSurfaceVariant colour as the text.
    val inline = mapOf(
        GEAR to InlineTextContent(
            Placeholder(16.sp, 16.sp, PlaceholderVerticalAlign.Center)
        ) {
            AppIcon(R.drawable.ic_settings_outline, null, Modifier.fillMaxSize(), color)
        }
    )
    Text(
        text,
        modifier,
        color = color,
        fontSize = 13.sp,
        lineHeight = 18.sp,
        inlineContent = inline
    )
}

@Composable
fun HomeCareHeadContent(o: JSONObject, settings: HomeVisitSettings?, now: Long) {
    // optBoolean treats a missing "photo" or "reachable" as true, and a missing "blocked",
    // "enabled" or "listedNow" as false.
    val hc = StateWhys.homeCare(
        o.optBoolean("blocked"),
        o.optBoolean("enabled"),
        o.optBoolean("photo", true),
        o.optBoolean("reachable", true),
        o.optBoolean("listedNow")
    )
    // With visit settings, homeListed adds times and fee to the base state; without them the base
    // line is shown as is. No handler is passed, so any verb is disabled.
    BizStateLine(
        if (settings != null) StateWhys.homeListed(hc, settings.times, settings.fee, settings.noFee, now) else hc,
        null,
        tag = "head_state_homecare"
    )
}

/**
 * Draws nothing while home care is off or before stats arrive.
 */
@Composable
fun HomeCareHeadLine(now: Long = System.currentTimeMillis()) {
    val on = HomeCare.rememberOn()
    var st by remember { mutableStateOf<JSONObject?>(null) }
    var visit by remember { mutableStateOf<HomeVisitSettings?>(null) }
    // The effect restarts when the on flag flips or MyWork.summary.value changes, which re-fetches
    // the stats.
    LaunchedEffect(on, MyWork.summary.value) {
        if (on) {
            // When testStats is set, it replaces the fetch, and the visit settings are not
            // fetched.
            val test = HomeCareNow.testStats
            // Failures leave the value empty; only a real cancellation
            // (not a timeout) stops the effect.
            st = test ?: try {
                HomeCare.stats()
            } catch (e: TimeoutCancellationException) {
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            // On the test path, visit keeps whatever value it last held.
            if (test == null) {
                visit = try {
                    Appointments.mine()?.homeVisit
                } catch (e: TimeoutCancellationException) {
                    null
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    null
                }
            }
        }
        // While off, null is published even though st keeps its last value, so other readers see
        // nothing.
        HomeCareNow.stats.value = if (on) st else null
    }
    // The on check is needed because st is not cleared when home care turns off.
    val shown = st?.takeIf { on } ?: return
    HomeCareHeadContent(shown, visit, now)
}

@Composable
fun headLineStyle(): TextStyle =
    MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, lineHeight = 22.sp)

@Composable
fun headLineText(why: StateWhy, prefix: String? = null): AnnotatedString {
    val scheme = MaterialTheme.colorScheme
    val tone = toneColor(why.tone)
    // StateWhys.word splits the text into a leading word, which takes the tone colour, and the
    // rest, which uses normal text colour.
    val (word, rest) = StateWhys.word(why.text)
    return buildAnnotatedString {
        // A null or blank prefix is skipped; "Central" becomes "Central · " before the coloured
        // word.
        if (prefix != null && prefix.isNotBlank()) {
            withStyle(SpanStyle(color = scheme.onSurface, fontWeight = FontWeight.SemiBold)) {
                append("$prefix \u00b7 ")
            }
        }
        withStyle(SpanStyle(color = tone, fontWeight = FontWeight.SemiBold)) {
            append(word)
        }
        withStyle(SpanStyle(color = scheme.onSurface, fontWeight = FontWeight.Normal)) {
            append(rest)
        }
    }
}

/**
 * A background with luminance below 0.5 is treated as dark and gets HolidayDark.
 */
@Composable
fun holidayColor(): Color =
    if (MaterialTheme.colorScheme.background.luminance() < 0.5f) HolidayDark else HolidayLight

/**
 * Unknown tones fall back to onSurfaceVariant, and "warn" uses the first colour of the pauseColors
 * pair.
 */
@Composable
fun toneColor(tone: String): Color =
    when (tone) {
        "off" -> holidayColor()
        "good" -> MaterialTheme.colorScheme.tertiary
        "warn" -> pauseColors().first
        "error" -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
