/*
 * Shared Compose building blocks for the package screens: text styles, a colour legend and session
 * bar, boxes, cards, chips, buttons, a text field and a dropdown select. Segment and tone colours
 * come from PkgColors, and the legend and the bar both use PkgColors.seg, so their colours match.
 * Every component except PkgSelect is stateless: the caller holds the values and gets changes back
 * through callbacks. PkgSelect keeps only its own open flag. Both buttons treat busy as disabled,
 * so an action that is still running cannot be started again.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton

@Composable
fun KeyText(line: KeyLine, modifier: Modifier = Modifier, fontSize: Int = 14) {
    // The colour comes from the line's tone through PkgColors.tone. Only the font size of
    // bodyMedium is overridden, and fontSize is read as sp, so the default 14 gives 14.sp.
    Text(line.text, modifier, color = PkgColors.tone(line.tone), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium.copy(fontSize = fontSize.sp))
}

@Composable
fun BarLegend(modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Entries are shown in the fixed order DONE, BOOKED, FREE, each pairing a segment kind
        // with its label from PkgText.
        listOf(
            Seg.DONE to PkgText.legendDone(),
            Seg.BOOKED to PkgText.legendBooked(),
            Seg.FREE to PkgText.legendFree()
        ).forEach { (seg, label) ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The swatch is a 10dp square with 2dp corners, the same corner radius as the
                // SessionBar segments.
                Box(Modifier.size(10.dp).clip(RoundedCornerShape(2.dp)).background(PkgColors.seg(seg)))
                Muted(label)
            }
        }
    }
}

/**
 * Font size and line height are fixed at 13sp and 19sp whatever bodySmall defines. A null weight
 * keeps the weight of the style.
 */
@Composable
fun Muted(text: String, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.onSurfaceVariant, weight: FontWeight? = null) =
    Text(text, modifier, color = color, fontWeight = weight, style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp, lineHeight = 19.sp))

@Composable
fun PkgBox(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier is applied first, then the clip, then the background, so the
    // background is cut to the 12dp corners. The padding comes after the background, so it sits
    // inside the coloured area.
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceContainerLow).padding(horizontal = 14.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
}

@Composable
fun PkgCard(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    filled: Boolean = false,
    padding: Int = 14,
    gap: Int = 10,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A selected card gets a 2dp primary border, otherwise a 1dp surfaceVariant border. filled
    // only switches the fill between surfaceContainerLow and surfaceContainerLowest.
    val scheme = MaterialTheme.colorScheme
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        color = if (filled) scheme.surfaceContainerLow else scheme.surfaceContainerLowest,
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) scheme.primary else scheme.surfaceVariant)) {
        // padding and gap are plain Ints read as dp, so the defaults give 14dp of inner padding
        // and 10dp between children.
        Column(Modifier.padding(padding.dp), verticalArrangement = Arrangement.spacedBy(gap.dp), content = content)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PkgChip(text: String, on: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // The chip reports itself as a radio button whose selected state follows on, so screen readers
    // announce it as one choice in a group. It never flips on by itself: the caller has to change
    // on inside onClick. The minimum height of 48dp keeps the touch target large enough.
    Surface(onClick = onClick, modifier = modifier.heightIn(min = 48.dp).semantics { role = Role.RadioButton; selected = on },
        shape = RoundedCornerShape(22.dp),
        color = if (on) scheme.primaryContainer else scheme.surfaceContainerLowest,
        contentColor = if (on) scheme.primary else scheme.onSurface,
        border = BorderStroke(1.dp, if (on) scheme.primary else scheme.outline)) {
        Box(Modifier.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) {
            Text(text, Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.bodyMedium, fontWeight = if (on) FontWeight.SemiBold else null)
        }
    }
}

@Composable
fun LineButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, busy: Boolean = false, enabled: Boolean = true) {
    // busy overrides enabled. With enabled = true and busy = true the button is disabled, while
    // ButtonContent gets busy and shows the busy content.
    OutlinedButton(onClick, modifier.heightIn(min = 48.dp), enabled = enabled && !busy, shape = RoundedCornerShape(24.dp)) { ButtonContent(busy, text) }
}

@Composable
fun MainButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, busy: Boolean = false, enabled: Boolean = true, icon: Int? = null) {
    // Unlike LineButton, this button always fills the width and has a fixed height of 48dp rather
    // than a minimum height. The optional icon is passed through to ButtonContent.
    Button(onClick, modifier.fillMaxWidth().height(48.dp), enabled = enabled && !busy, shape = RoundedCornerShape(24.dp)) { ButtonContent(busy, text, icon) }
}

@Composable
fun FieldLabel(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)

/**
 * When lines is 1 the field is single-line; when lines is 3 it is multi-line with at least three
 * rows. numeric only picks the Decimal keyboard, and each raw edit still goes to onChange
 * unfiltered. A content description is attached only when one is given, and the prefix, suffix and
 * placeholder slots stay empty when their argument is null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PkgField(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    numeric: Boolean = false,
    prefix: String? = null,
    suffix: String? = null,
    isError: Boolean = false,
    lines: Int = 1,
    contentDescription: String? = null,
    placeholder: String? = null,
) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    modifier = modifier.then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier),
    keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
    isError = isError,
    singleLine = lines == 1,
    minLines = lines,
    shape = RoundedCornerShape(10.dp),
    textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp),
    prefix = prefix?.let { { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) } },
    suffix = suffix?.let { { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) } },
    placeholder = placeholder?.let { { Text(it) } },
)

@Composable
fun <K> PkgSelect(
    options: List<Pair<K, String>>,
    value: K,
    onSelect: (K) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    tag: String? = null,
) {
    // The open flag is remembered per instance. It is set by a tap on the field and cleared both
    // on dismiss and after a pick.
    var open by remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme
    Box(modifier.fillMaxWidth()) {
        // Label of the currently selected option, empty when none matches
        val shown = options.firstOrNull { it.first == value }?.second.orEmpty()
        // Screen readers hear the label and the shown text together, for example "Size: Large", or
        // "Size: " when value matches no option.
        Surface(onClick = { open = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).semantics { contentDescription = "$label: $shown" }.then(if (tag != null) Modifier.testTag(tag) else Modifier),
            shape = RoundedCornerShape(10.dp),
            color = scheme.surfaceContainerLowest,
            border = BorderStroke(1.dp, scheme.outline)) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(shown, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                AppIcon(R.drawable.ic_expand_more_round, null, Modifier.size(20.dp), scheme.onSurfaceVariant)
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // With a tag, each item is tagged tag_index in list order, for example "dur_0" and
            // "dur_1" for tag "dur". Without a tag, items have no test tag.
            options.forEachIndexed { i, (k, lbl) ->
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(lbl, Modifier.weight(1f))
                            // The check mark appears on every item whose key equals value, so
                            // duplicate keys all get one.
                            if (k == value) AppIcon(R.drawable.ic_check_circle_round, null, Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
                        }
                    },
                    onClick = { onSelect(k); open = false },
                    modifier = Modifier.then(if (tag != null) Modifier.testTag("${tag}_$i") else Modifier),
                )
            }
        }
    }
}

/**
 * Each segment gets weight 1f, so the width is shared equally: four segments each take a quarter
 * of the width left after three 2dp gaps. An empty list gives an empty row that still carries the
 * pkg_bar tag.
 */
@Composable
fun SessionBar(segs: kotlin.collections.List<Seg>, modifier: Modifier = Modifier) =
    Row(modifier.fillMaxWidth().testTag("pkg_bar"), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
        segs.forEach { Box(Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(2.dp)).background(PkgColors.seg(it))) }
    }
