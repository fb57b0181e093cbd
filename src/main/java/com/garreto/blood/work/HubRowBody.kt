/*
 * Draws one hub list row in Compose: a round kind badge, then a column holding the name and time,
 * an optional context line, and a summary line with an unread dot and a busy spinner at its end.
 * Every input is a private val fixed at construction, and invoke only reads them while composing,
 * so a row with new data needs a new instance. The wide flag decides where the context goes.
 * Narrow rows give it its own line; wide rows put it before the thread summary or hand it to the
 * call summary.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.AppIcon

/** Content of a hub list row: kind badge, peer name with time, context and thread or call summary. */
internal class HubRowBody(
    private val selected: Boolean,
    private val scheme: ColorScheme,
    private val icon: HubIcon,
    private val kind: String,
    private val wide: Boolean,
    private val ctxLine: String,
    private val ro: Boolean,
    private val item: HubItem,
    private val unread: Boolean,
    private val busy: Boolean,
    private val thread: HubThread?,
    private val call: HubCall?
) {
        /**
         * As an operator, invoke lets a caller write HubRowBody(...)() inside composable content,
         * and it emits the whole row again on each recomposition.
         */
        @Composable
        operator fun invoke() {
                // The positional padding is 12dp horizontal and 8dp vertical, and it holds the
                // badge and the text column side by side, centred vertically.
                Row(
                    Modifier.padding(12.dp, 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The badge is a 40dp circle. A selected row fills it with
                    // scheme.surfaceContainerLowest instead of icon.bg. Its test tag carries the
                    // kind, so a kind of "call" gives "hub_kind_call".
                    Box(
                        androidx.compose.ui.Modifier
                            .size(40.dp)
                            .clip(androidx.compose.foundation.shape.CircleShape)
                            .background(
                                if (selected) scheme.surfaceContainerLowest else icon.bg
                            )
                            .testTag("hub_kind_$kind"),
                        contentAlignment = Alignment.Center
                    ) {
                        // With a null content description the icon is not announced, so the kind
                        // shows only through colour, glyph and the test tag.
                        AppIcon(
                            icon.icon,
                            null,
                            modifier = androidx.compose.ui.Modifier.size(20.dp),
                            tint = icon.tint
                        )
                    }
                    Spacer(modifier = androidx.compose.ui.Modifier.width(12.dp))
                    // weight(1f, true) gives this column all the width left after the badge and
                    // the 12dp spacer, which lets the text rows inside ellipsize or clip instead
                    // of pushing the row wider.
                    Column(
                        modifier = androidx.compose.ui.Modifier
                            .weight(1f, true)
                    ) {
                        Row(
                            modifier = androidx.compose.ui.Modifier,
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // peerName works out the display name from the item. The name and the
                            // time share this first line.
                            val name = peerName(item)
                            // A name that is empty or only whitespace shows as a dash, so the
                            // title line is never empty.
                            val t = if (name.isBlank()) "—" else name
                            // The name is weighted and cut to one ellipsized line, which keeps the
                            // unweighted time visible at the right. Unread rows use Bold and read
                            // rows SemiBold, and 15sp overrides the size from bodyLarge.
                            Text(
                                text = t,
                                modifier = androidx.compose.ui.Modifier
                                    .weight(1f, true),
                                color = androidx.compose.ui.graphics.Color.Unspecified,
                                fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
                                fontFamily = null,
                                fontWeight = if (unread) {
                                    androidx.compose.ui.text.font.FontWeight.Bold
                                } else {
                                    androidx.compose.ui.text.font.FontWeight.SemiBold
                                },
                                fontStyle = null,
                                letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
                                textDecoration = null,
                                lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
                                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                maxLines = 1,
                                minLines = 1,
                                style = androidx.compose.material3.MaterialTheme.typography.bodyLarge.copy(
                                    fontSize = 15.sp
                                )
                            )
                            Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
                            // The time comes from Rules.formatTime(item.at). It is not weighted,
                            // so it is measured at its natural width, and it clips rather than
                            // ellipsizes.
                            Text(
                                text = com.garreto.blood.core.Rules.formatTime(item.at),
                                modifier = androidx.compose.ui.Modifier,
                                color = scheme.onSurfaceVariant,
                                fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
                                fontFamily = null,
                                fontWeight = null,
                                fontStyle = null,
                                letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
                                textDecoration = null,
                                lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
                                overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
                                maxLines = 1,
                                minLines = 1,
                                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = 13.sp
                                )
                            )
                        }
                        // On narrow rows the context gets its own line when ctxLine has any
                        // characters or ro is true. A check on length means a context made only of
                        // spaces still opens this row.
                        if (!wide && (ctxLine.length > 0 || ro)) {
                            Row(
                                modifier = androidx.compose.ui.Modifier,
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                CtxBits(ctxLine, ro)
                            }
                        }
                        // The last line holds a weighted summary area, followed by the unread dot
                        // and the spinner, each only when its flag is set.
                        Row(
                            modifier = androidx.compose.ui.Modifier,
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Row(
                                modifier = androidx.compose.ui.Modifier
                                    .weight(1f, true),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // On wide rows with a thread, the context (or only the ro marker)
                                // comes inline before the thread summary, joined by " · ". Wide
                                // rows with a call and no thread pass the context to CallLine
                                // instead. Wide rows with neither show no context at all.
                                if (wide && thread != null) {
                                    if (ctxLine.length > 0 || ro) {
                                        CtxBits(ctxLine, ro)
                                        Text(
                                            text = " · ",
                                            modifier = androidx.compose.ui.Modifier,
                                            color = scheme.onSurfaceVariant,
                                            fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
                                            fontFamily = null,
                                            fontWeight = null,
                                            fontStyle = null,
                                            letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
                                            textDecoration = null,
                                            lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
                                            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
                                            maxLines = Int.MAX_VALUE,
                                            minLines = 1,
                                            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium
                                        )
                                    }
                                }
                                // When both are present the thread is shown and the call is
                                // ignored. When both are null the summary area stays empty.
                                if (thread != null) {
                                    ThreadLine(thread, unread)
                                } else if (call != null) {
                                    // Narrow rows pass an empty context to CallLine, because the
                                    // context already sits on its own line above. This avoids
                                    // showing it twice.
                                    CallLine(call, kind, if (wide) ctxLine else "")
                                }
                            }
                            // The unread dot is an 8dp circle in scheme.error.
                            // HubText.newMessage() is read before the modifier chain and set as
                            // the dot's content description, so screen readers announce the unread
                            // state.
                            if (unread) {
                                val label = HubText.newMessage()
                                Box(
                                    androidx.compose.ui.Modifier
                                        .padding(start = 8.dp)
                                        .size(8.dp)
                                        .background(scheme.error, androidx.compose.foundation.shape.CircleShape)
                                        .semantics { contentDescription = label }
                                        .testTag("hub_dot")
                                )
                            }
                            // The busy spinner is 16dp with a 2dp stroke and comes after the dot,
                            // so an unread, busy row shows both.
                            if (busy) {
                                CircularProgressIndicator(
                                    modifier = androidx.compose.ui.Modifier
                                        .padding(start = 8.dp)
                                        .size(16.dp),
                                    strokeWidth = 2.dp
                                )
                            }
                        }
                    }
                }
        }

}
