/*
 * Draws a bottom tab bar: a thin divider above one row of equal-width tabs, each with a top
 * indicator bar, an icon and a single-line label. The selected tab is the one whose index equals
 * tab, and it gets the primary colour, a filled indicator, the selected icon and bold text. A
 * click on any tab reports its index through onTabChange. All labels share one labelScale state,
 * which any label's layout pass can lower, so one long label shrinks every label.
 */
package com.garreto.blood.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.AppIcon

/**
 * Because this implements a composable function type, an instance can be passed wherever a
 * composable lambda is expected, and calling it runs invoke.
 */
internal class ModernNavBarContent(
    private val scheme: ColorScheme,
    private val items: List<NavItem>,
    private val tab: Int,
    private val onTabChange: (Int) -> Unit,
    private val baseLabel: TextStyle,
    private val labelScale: MutableState<Float>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() = Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(thickness = 0.5.dp, color = scheme.outlineVariant)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .selectableGroup(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // If tab matches no index, for example -1, no tab is shown as selected.
            items.forEachIndexed { index, item ->
                val selected = tab == index
                // The colour animates between primary and onSurfaceVariant when the selection
                // changes, and the same value tints both the icon and the label.
                val tint by animateColorAsState(
                    targetValue = if (selected) scheme.primary else scheme.onSurfaceVariant
                )

                // weight(1f) splits the row width evenly among the items, and the whole column is
                // the click target.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(
                            selected = selected,
                            enabled = true,
                            role = Role.Tab,
                            onClick = { onTabChange(index) },
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The indicator is always laid out at 32 by 3 dp and only its colour changes,
                    // so switching tabs does not shift the icons.
                    Box(
                        modifier = Modifier
                            .width(32.dp)
                            .height(3.dp)
                            .clip(
                                RoundedCornerShape(
                                    topStart = 0.dp,
                                    topEnd = 0.dp,
                                    bottomStart = 3.dp,
                                    bottomEnd = 3.dp
                                )
                            )
                            .background(
                                color = if (selected) scheme.primary else Color.Transparent,
                                shape = RectangleShape
                            )
                    )
                    // This spacer and the one at the bottom take equal shares of the height left
                    // after the bar, which centres the icon and label vertically.
                    Spacer(Modifier.weight(1f))
                    AppIcon(
                        icon = if (selected) item.selectedIcon else item.icon,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = tint
                    )
                    Spacer(Modifier.height(2.dp))
                    // The font size is the base size times the shared scale, so a lowered scale
                    // applies to every tab's label.
                    Text(
                        text = item.label,
                        modifier = Modifier.padding(horizontal = 2.dp),
                        color = tint,
                        style = baseLabel.copy(fontSize = baseLabel.fontSize * labelScale.value),
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        // Shrink the label in small steps while it overflows, down to 80%.
                        onTextLayout = {
                            if (it.hasVisualOverflow && labelScale.value > 0.80f) {
                                // Each overflowing layout lowers the scale by 0.05, and the write
                                // triggers another layout: from 1.0 it steps to 0.95, 0.90 and
                                // 0.85, then stops at 0.80 even if the text still overflows.
                                labelScale.value = (labelScale.value - 0.05f).coerceAtLeast(0.80f)
                            }
                        },
                    )
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
