/*
 * Shared Compose building blocks for the home screens: cards, label/value rows, chips, choice
 * controls, text and amount fields, a dropdown select, a full-screen sub-page and a letter avatar.
 * Several composables draw their colours from homeTone, so a tone key such as "good", "warn" or
 * "error" gives the same colour on cards, rows, chips and titles. Amounts flow as text:
 * HomeMoneyInput keeps at most seven digits, homeAmount folds Bengali digits and parses them to a
 * Long, and homeAmountText rounds a Double back to display text. Interactive pieces set test tags
 * and at least 48 dp of height.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.rememberAvatar
import com.garreto.blood.work.pauseColors
import java.text.BreakIterator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.garreto.blood.core.tr

@Composable
internal fun HomeBackLink(label: String, onBack: () -> Unit) {
    // The 48 dp minimum height makes the whole row a full-size touch target even though the text
    // is only 13 sp.
    Row(
        Modifier
            .heightIn(min = 48.dp)
            .clickable(role = Role.Button, onClick = onBack)
            .testTag("home_back"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) { Text("← $label", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
}

@Composable
internal fun HomeBox(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Fills the width and pads its content, with 4 dp between children; unlike HomeCard it has no
    // border and no click handling.
    Surface(
        modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

@Composable
internal fun HomeCard(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    tone: String? = null,
    onClick: (() -> Unit)? = null,
    padding: Dp = 14.dp,
    gap: Dp = 6.dp,
    accent: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Parameters map to the border and colours only; the content column is laid out the same
    // whatever the state.
    val scheme = MaterialTheme.colorScheme
    // A tone's colour outranks the selection ring.
    val border = when {
        // A tone wins over both selected and accent, so a toned card that is also selected still
        // shows the tone colour rather than primary.
        tone != null -> BorderStroke(2.dp, homeTone(tone).first)
        selected || accent -> BorderStroke(2.dp, scheme.primary)
        else -> BorderStroke(1.dp, scheme.surfaceVariant)
    }
    // Clipping before clickable keeps the ripple inside the 14 dp rounded corners; with no onClick
    // the card gets no click semantics at all.
    val tap = if (onClick != null) Modifier.clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick) else Modifier
    Surface(
        modifier.fillMaxWidth().then(tap),
        shape = RoundedCornerShape(14.dp),
        color = scheme.surfaceContainerLowest,
        border = border,
    ) {
        Column(
            Modifier.padding(padding),
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/** One rounded on/off control. */
@Composable
internal fun HomeChoice(text: String, on: Boolean, onClick: () -> Unit, tag: String) {
    // Selected state changes fill, border, text colour and weight together, so on and off read
    // apart even without colour.
    val cs = MaterialTheme.colorScheme
    // selectable rather than clickable exposes the on/off state to accessibility services while
    // still calling onClick on each tap.
    Surface(
        Modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(22.dp))
            .selectable(selected = on, role = Role.Button, onClick = onClick)
            .testTag(tag),
        shape = RoundedCornerShape(22.dp),
        color = if (on) cs.primaryContainer else cs.surfaceContainerLowest,
        border = BorderStroke(1.dp, if (on) cs.primary else cs.outline),
    ) {
        // The inner 44 dp minimum centres the text, while the outer 48 dp keeps the touch target
        // full size.
        Box(Modifier.heightIn(min = 44.dp).padding(horizontal = 14.dp), contentAlignment = Alignment.Center) {
            Text(
                text, color = if (on) cs.primary else cs.onSurface, fontSize = 14.sp,
                fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/** Stacked label + value, with optional larger, bolder value. */
@Composable
internal fun HomeField(label: String, value: String, bold: Boolean = false, tag: String? = null) {
    // The test tag is added only when one is given, so untagged fields add no test semantics.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        // Bold raises the value from 15 to 16 sp as well as making it SemiBold; the label stays at
        // 13 sp.
        Text(value, fontSize = if (bold) 16.sp else 15.sp, fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/** A label/value row; toned rows carry the tone's colour. */
@Composable
internal fun HomeLine(
    label: String,
    value: String,
    bold: Boolean = false,
    tone: String? = null,
    size: Int = 14,
    divider: Boolean = false,
    tag: String? = null,
    /** Sets the row on the primary container colour, for the figure that matters most. */
    highlight: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
) {
    val cs = MaterialTheme.colorScheme
    // With a tone, label and value both take its foreground colour; without one they use
    // onSurface.
    val color = if (tone != null) homeTone(tone).first else cs.onSurface
    // The divider is drawn above the row, outside its highlight and padding, and the row then gets
    // a 2 dp top gap.
    if (divider) HorizontalDivider(color = cs.surfaceVariant)
    // Padding in the highlight branch comes after the background, so the primary container colour
    // also covers the 8 by 4 dp inset.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (tag != null) Modifier.testTag(tag) else Modifier)
            .then(if (highlight) Modifier.background(cs.primaryContainer, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp) else Modifier)
            .padding(top = if (divider) 2.dp else 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the label all the width left over and pushes the value to the end;
        // maxLines limits only the label, so long labels wrap or clip while the value keeps its
        // full width.
        Text(label, color = color, fontSize = size.sp, fontWeight = if (bold) FontWeight.Bold else (if (tone != null) FontWeight.SemiBold else FontWeight.Normal), modifier = Modifier.weight(1f), maxLines = maxLines)
        // Weight order is bold first, then SemiBold for any toned row, then Normal.
        Text(value, color = color, fontSize = size.sp, fontWeight = if (bold) FontWeight.Bold else (if (tone != null) FontWeight.SemiBold else FontWeight.Normal))
    }
}

/** One lock note with its icon; [locked] draws it smaller and muted. */
@Composable
internal fun HomeLockLine(text: String, locked: Boolean = false, tag: String = "home_lock") {
    val cs = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().testTag(tag),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Locked shrinks the icon from 20 to 16 dp and the gap from 10 to 6 dp; the 2 dp top pad
        // lines the icon up with the first text line.
        AppIcon(R.drawable.ic_lock, null, Modifier.padding(top = 2.dp).size(if (locked) 16.dp else 20.dp), cs.primary)
        Spacer(Modifier.width(if (locked) 6.dp else 10.dp))
        Text(text, color = if (locked) cs.onSurfaceVariant else cs.onSurface, fontSize = if (locked) 13.sp else 14.sp)
    }
}

/** Figures-only amount field; input is filtered to digits as typed. */
@Composable
internal fun HomeMoneyInput(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    testTag: String = "home_money",
    large: Boolean = false,
    /** Draws a primary-coloured outline around the field. */
    bordered: Boolean = false,
    hint: String? = null,
    optional: Boolean = false,
    autofocus: Boolean = false,
) {
    // The requester is remembered so the same instance is attached to the field on every
    // recomposition.
    val focus = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when this enters composition, after the focusRequester
    // modifier below has been attached.
    if (autofocus) LaunchedEffect(Unit) { focus.requestFocus() }
    val cs = MaterialTheme.colorScheme
    // The field has no label slot, so the label is given to accessibility through
    // contentDescription instead.
    OutlinedTextField(
        value = value,
        onValueChange = { v -> onChange(v.filter { it.isDigit() || it in '০'..'৯' }.take(7)) },
        modifier = modifier.heightIn(min = 48.dp).let {
            // A bordered field gets a 2 dp primary outline drawn around it, on top of the field's
            // own outline.
            if (bordered) it.border(2.dp, cs.primary, RoundedCornerShape(10.dp)) else it
        }.semantics(mergeDescendants = false) { contentDescription = label }.testTag(testTag).focusRequester(focus),
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = if (large) 16.sp else 15.sp),
        prefix = { Text("৳", color = cs.onSurfaceVariant) },
        placeholder = hint?.let { { Text(it) } },
        supportingText = if (optional) { { Text(tr("Optional", "ঐচ্ছিক")) } } else null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = if (bordered) {
            // Setting both focused and unfocused border colours to primary keeps the outline the
            // same colour whether or not the field has focus.
            OutlinedTextFieldDefaults.colors(focusedBorderColor = cs.primary, unfocusedBorderColor = cs.primary)
        } else OutlinedTextFieldDefaults.colors(),
    )
}

/** A full-screen sub-step with a back link that returns through [onBack]. */
@Composable
internal fun HomePage(back: String, onBack: () -> Unit, tag: String, content: @Composable ColumnScope.() -> Unit) {
    // The sub-page is shown as a dialog that calls onBack when dismissed, the same callback as the
    // back link.
    FullScreenDialog(onBack, false) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The back link sits inside the scrolling column, so it scrolls away with the content
            // rather than staying pinned.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag(tag)) {
                // The link comes before content() so it is always the first item on the page.
                HomeBackLink(back, onBack)
                content()
            }
        }
    }
}

/** A tappable option card with optional inline extras shown when selected. */
@Composable
internal fun HomeRadioCard(
    title: String,
    sub: String,
    selected: Boolean,
    onSelect: () -> Unit,
    tag: String,
    extra: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The card itself gets no onClick; selection is handled by the row below so taps on the inline
    // extras do not select it again.
    HomeCard(selected = selected, padding = 12.dp) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .selectable(selected = selected, role = Role.RadioButton, onClick = onSelect)
                .testTag(tag),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // onClick = null hands click handling and radio semantics to the enclosing selectable
            // row, so the whole row is one target.
            RadioButton(selected = selected, onClick = null, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
        }
        // Extras are composed only while the card is selected; switching away removes them and any
        // state they remembered.
        if (selected && extra != null) {
            // Indent under the radio so the inline options read as nested.
            Column(Modifier.padding(start = 34.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start, content = extra)
        }
    }
}

/** Single-select: a full-width trigger that opens a dropdown menu of [options]. */
@Composable
internal fun <T> HomeSelect(
    label: String,
    value: T?,
    options: List<T>,
    text: (T) -> String?,
    onPick: (T) -> Unit,
    modifier: Modifier = Modifier,
    testTag: String = "home_select",
) {
    val cs = MaterialTheme.colorScheme
    // Menu open state is local; the chosen value itself is owned by the caller and passed back in
    // as value.
    var open by remember { mutableStateOf(false) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Text(label, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The Box anchors the DropdownMenu to the trigger so it opens over or below it.
        Box(contentAlignment = Alignment.TopStart) {
            Surface(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(role = Role.DropdownList) { open = true }
                    .testTag(testTag),
                shape = RoundedCornerShape(10.dp),
                color = cs.surfaceContainerLowest,
                border = BorderStroke(1.dp, cs.outline),
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A null value or a null label from text both show an empty trigger, e.g.
                    // value = null gives "".
                    val shown = if (value == null) "" else text(value).orEmpty()
                    Text(shown, Modifier.weight(1f), fontSize = 15.sp, maxLines = 1)
                    AppIcon(R.drawable.ic_expand_more_round, null, Modifier.size(20.dp), cs.onSurfaceVariant)
                }
            }
            // The height cap keeps a long option list at 360 dp so it scrolls instead of covering
            // the screen.
            DropdownMenu(
                expanded = open,
                onDismissRequest = { open = false },
                modifier = Modifier.heightIn(max = 360.dp),
            ) {
                // Options with a null label still appear as empty rows and can be picked.
                options.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(text(option).orEmpty()) },
                        onClick = {
                            open = false
                            onPick(option)
                        },
                    )
                }
            }
        }
    }
}

/** A toned label chip. */
@Composable
internal fun HomeTag(text: String, tone: String) {
    // The chip uses both halves of the tone pair, foreground for text and background for the fill.
    val (fg, bg) = homeTone(tone)
    Surface(Modifier.testTag("home_tag"), shape = RoundedCornerShape(12.dp), color = bg) {
        Text(
            text, Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
            color = fg, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}

/** The heading title plus an optional, optionally toned state line. */
@Composable
internal fun HomeTitle(title: String, subtitle: String? = null, tone: String? = null, size: Int = 22) {
    // Title and subtitle sit 4 dp apart in a column aligned to the start.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // The heading semantics let screen readers jump between page titles.
        Text(
            title,
            Modifier
                .semantics(mergeDescendants = false) { heading() }
                .testTag("home_title"),
            fontSize = size.sp,
            fontWeight = FontWeight.Bold,
        )
        // A null, empty or whitespace-only subtitle is dropped entirely, so no empty state line
        // takes space.
        if (!subtitle.isNullOrBlank()) {
            Text(
                subtitle,
                Modifier.testTag("home_state"),
                color = if (tone != null) homeTone(tone).first else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 15.sp,
                fontWeight = if (tone != null) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/** The avatar picture when one is available, else a circle with the name's first letter. */
@Composable
internal fun LetterAvatar(name: String, size: Dp = 44.dp, photo: String? = null) {
    // A blank photo string is passed as null, so blank and missing photos are treated alike.
    val bitmap = rememberAvatar(if (!photo.isNullOrBlank()) photo else null)
    // When an image is available it is drawn cropped to a circle and the letter fallback is
    // skipped.
    if (bitmap != null) {
        Image(bitmap, null, Modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
        return
    }
    val scheme = MaterialTheme.colorScheme
    // Skip abbreviated words (ending in ".") so the letter comes from the name proper.
    val word = name.trim().split(Regex("\\s+")).firstOrNull { it.isNotBlank() && !it.endsWith(".") }
    // If every word is abbreviated, e.g. "Dr.", the first grapheme of the whole trimmed name is
    // used; a blank name gives "" and an empty circle.
    val letter = word?.let { firstGrapheme(it) } ?: firstGrapheme(name.trim())
    Box(
        Modifier.size(size).clip(CircleShape).background(scheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        // The letter scales with the circle: at the 44 dp default it is 0.36 × 44 = 15.84 sp.
        Text(letter, color = scheme.primary, fontSize = (0.36f * size.value).sp, fontWeight = FontWeight.Bold)
    }
}

/** The first user-visible character of [s], keeping Bengali vowel signs and conjuncts attached. */
internal fun firstGrapheme(s: String): String {
    // An empty string returns at once because substring(0, 1) would throw.
    if (s.isEmpty()) return ""
    // The character instance finds the first user-perceived character boundary in the string.
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(s)
    val next = iterator.next()
    // next() returns DONE (-1) when there is no boundary, so the fallback takes one char to keep
    // the substring range valid.
    var out = s.substring(0, if (next <= 0) 1 else next)
    // The loop then appends Bengali vowel signs U+09BE to U+09CC, the virama U+09CD, U+09BC and
    // U+09D7, plus any character right after a virama. For the sequence ক, virama, ষ, ম it keeps
    // the first three and stops at ম, so a conjunct stays whole even where BreakIterator splits
    // it.
    for (i in out.length until s.length) {
        val c = s[i]
        if (c !in '\u09be'..'\u09cc' && c != '\u09cd' && c != '\u09bc' && c != '\u09d7' &&
            !(i > 0 && s[i - 1] == '\u09cd')
        ) break
        out += s[i]
    }
    return out
}

/** Parses an amount, folding Bengali digits to ASCII and ignoring every other non-digit. */
internal fun homeAmount(s: String): Long? =
    s.map { c -> if (c in '\u09e6'..'\u09ef') c - 2486 else c }
        .filter { it.isDigit() }
        .joinToString("")
        .toLongOrNull()

/**
 * A null amount shows as empty text; others are rounded half up to a Long before num formats them,
 * e.g. 12.5 becomes 13.
 */
internal fun homeAmountText(d: Double?): String = d?.let { num(Math.round(it)) } ?: ""

/** Foreground/background colour pair for a tone key. */
@Composable
internal fun homeTone(tone: String): Pair<Color, Color> {
    // Unknown or unexpected tone keys fall back to the neutral onSurfaceVariant pair, so any
    // string is accepted.
    val scheme = MaterialTheme.colorScheme
    return when (tone) {
        "good" -> scheme.tertiary to scheme.tertiaryContainer
        "warn" -> {
            // The warning tone reuses the pause colour pair, so warnings match paused states
            // elsewhere.
            val colors = pauseColors()
            colors.first to colors.second
        }
        "error" -> scheme.error to scheme.errorContainer
        else -> scheme.onSurfaceVariant to scheme.surfaceContainerLow
    }
}

/** A labelled text field; [phone] opens the phone keypad. */
@Composable
internal fun HomeText(
    label: String, value: String, onChange: (String) -> Unit, tag: String,
    lines: Int = 1, phone: Boolean = false,
) {
    // The text is passed to onChange unfiltered, unlike HomeMoneyInput; singleLine is set only
    // when lines is 1, and minLines makes a taller field start at that many lines.
    OutlinedTextField(
        value = value, onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(label) },
        singleLine = lines == 1, minLines = lines,
        keyboardOptions = KeyboardOptions(keyboardType = if (phone) KeyboardType.Phone else KeyboardType.Text),
        shape = RoundedCornerShape(10.dp),
    )
}
