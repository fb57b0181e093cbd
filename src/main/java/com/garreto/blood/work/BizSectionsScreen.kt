/*
 * Shows a list of named sections and the detail of one chosen section, and adapts to the screen
 * width. In two-pane mode the list and the detail sit side by side. On a phone only one of them
 * shows at a time, and a back row or the system back returns to the list. BizSectionsScreen keeps
 * no selection state of its own: it reads selectedKey, reports every choice through onSelect, and
 * passes each part's key to the caller's content lambda to fill the detail. SectionRow draws each
 * list entry, and SectionBackRow draws the tappable back line.
 */
package com.garreto.blood.work

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.ui.listPaneWidth
import com.garreto.blood.core.ui.readableWidth

@Composable
fun BizSectionsScreen(
    title: String, // screen/page heading
    parts: List<SectionPart>,
    selectedKey: String?,
    onSelect: (String?) -> Unit, // null = back to the section list (phone)
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    top: (@Composable ColumnScope.() -> Unit)? = null, // page-level block above the sections
    selfScroll: (String) -> Boolean = { false }, // keys that manage their own scrolling
    backLabel: String? = null, // shows a visible "← <screen>" row at the top of the list
    content: @Composable ColumnScope.(key: String) -> Unit,
) {
    val tablet = isTwoPane()
    // active is null both when selectedKey is null and when it matches no part, for example a
    // stale key after parts change, so both cases count as no selection.
    val active = parts.firstOrNull { it.key == selectedKey }
    // Non-null only when parts has exactly one element; an empty list or one with several parts
    // gives null.
    val singlePart = parts.singleOrNull()

    // Reruns whenever the width mode, the parts or the selection changes. It picks the first part
    // when nothing valid is selected in two-pane mode or when there is only one part, so that
    // detail is never blank there. On a phone with several parts nothing is picked and the list
    // shows. With empty parts nothing is picked at all.
    LaunchedEffect(tablet, parts, selectedKey) {
        if (active == null && (tablet || singlePart != null)) {
            parts.firstOrNull()?.let { onSelect(it.key) }
        }
    }

    // On a phone with one of several parts open, back clears the selection to show the list again
    // instead of leaving the screen.
    BackHandler(enabled = !tablet && active != null && singlePart == null) { onSelect(null) }
    // This condition is the exact negation of the one above, so exactly one handler is enabled at
    // any time. Back leaves the screen in two-pane mode, when the list is showing, or when a lone
    // part is shown with no list behind it.
    BackHandler(enabled = tablet || active == null || singlePart != null) { onBack() }

    val list =
        @Composable {
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag("sections_list"),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (backLabel != null) SectionBackRow(backLabel, onBack, "sections_back")
                Text(
                    title,
                    Modifier.semantics { heading() }.padding(vertical = 4.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                )
                if (readOnly) SmallNote(SectionText.viewOnly())
                top?.invoke(this)
                if (parts.isEmpty()) OneLineEmpty(SectionText.nothing())
                // Only one divider is drawn, just before the first danger part. For [a, b(danger),
                // c(danger)] the list shows a, divider, b, c. Parts are not reordered, so a later
                // non-danger part would sit below the divider.
                var sawDanger = false
                parts.forEach { part ->
                    if (part.danger && !sawDanger) {
                        sawDanger = true
                        HorizontalDivider(Modifier.padding(vertical = 6.dp))
                    }
                    SectionRow(
                        part = part,
                        selected = tablet && part.key == active?.key,
                        onClick = { onSelect(part.key) },
                    )
                }
            }
        }

    val detail =
        @Composable { part: SectionPart ->
            key(part.key) {
                val heading =
                    @Composable {
                        Text(
                            part.label,
                            color =
                                if (part.danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                            modifier = Modifier.semantics { heading() },
                        )
                    }

                // Self-scrolling parts get no outer verticalScroll. Their content gets the
                // remaining height through weight(1f) instead of the unbounded height that an
                // enclosing vertical scroll would give to a scrollable list inside it.
                if (selfScroll(part.key)) {
                    // Self-scrolling part: owns its scrolling.
                    Column(
                        modifier = Modifier.fillMaxSize().testTag("section_${part.key}"),
                    ) {
                        Box(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { heading() }
                        Column(Modifier.weight(1f)) { content(part.key) }
                    }
                } else {
                    Column(
                        modifier =
                            Modifier.fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .padding(bottom = 24.dp)
                                .testTag("section_${part.key}"),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        heading()
                        content(part.key)
                    }
                }
            }
        }

    Box(
        modifier = modifier.fillMaxSize().testTag(if (title == SectionText.settings()) "biz_settings" else "biz_info"),
        contentAlignment = Alignment.TopStart,
    ) {
        when {
            tablet -> {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                    Box(Modifier.width(listPaneWidth()).fillMaxHeight()) { list() }
                    VerticalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                    // This pane stays empty until the effect above selects the first part, and it
                    // stays empty for good when parts is empty.
                    Box(Modifier.weight(1f).fillMaxHeight()) { active?.let { detail(it) } }
                }
            }

            // A lone part on a phone opens straight into its detail with no back row, because
            // there is no list to return to; back then leaves the screen.
            singlePart != null && active != null -> {
                Box(Modifier.readableWidth(false)) { detail(active) }
            }

            active != null -> {
                Column(Modifier.fillMaxSize().readableWidth(false)) {
                    // The row shows the screen title and clears the selection, the same as the
                    // system back handled above.
                    SectionBackRow(title, { onSelect(null) })
                    Box(Modifier.weight(1f)) { detail(active) }
                }
            }

            else -> {
                Box(Modifier.readableWidth(false)) { list() }
            }
        }
    }
}

/**
 * The 48dp minimum height gives the whole row a comfortable touch target. The tag parameter lets
 * the copy at the top of the list use "sections_back", so it can be told apart from the phone
 * detail's default "section_back".
 */
@Composable
fun SectionBackRow(
    label: String,
    onClick: () -> Unit,
    tag: String = "section_back",
) {
    Surface(
        onClick = onClick,
        modifier =
            Modifier.fillMaxWidth().heightIn(min = 48.dp)
                .testTag(tag),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                R.drawable.ic_arrow_back,
                tr("Back", "ফিরে যান"),
                Modifier.size(22.dp),
                MaterialTheme.colorScheme.primary,
            )
            Text(
                label,
                Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Selected rows use the secondaryContainer fill with a primary border, while others use a plain
 * low container. Danger parts get an error-coloured label in both states. The trailing chevron is
 * passed no description.
 */
@Composable
private fun SectionRow(
    part: SectionPart,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(12.dp)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp).testTag("section_row_${part.key}"),
        shape = shape,
        color = if (selected) c.secondaryContainer else c.surfaceContainerLow,
        border = if (selected) BorderStroke(1.5.dp, c.primary) else null,
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                part.label,
                Modifier.weight(1f),
                color = if (part.danger) c.error else c.onSurface,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
            )
            AppIcon(
                R.drawable.ic_chevron_right,
                null,
                Modifier.size(20.dp),
                c.onSurfaceVariant,
            )
        }
    }
}
