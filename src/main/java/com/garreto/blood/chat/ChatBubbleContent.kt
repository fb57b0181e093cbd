/*
 * Draws the inside of one chat bubble as a Compose column. An unsent message shows only its
 * placeholder in italics. Otherwise the photo, the location row and the text stack in that order.
 * A footer aligned to the end shows the send time and, when mine is set, a delivery tick. The
 * tick's icon, label, tint and size all derive from a single ChatLogic.tick result. The
 * constructor holds the state, and callers draw the bubble through invoke as if it were a
 * composable function.
 */
package com.garreto.blood.chat

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.ambulance.MapsLink
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/**
 * The context is used only to launch the map link. The fg color tints the time and the sent and
 * pending ticks at 70% alpha.
 */
internal class ChatBubbleContent(
    private val message: ChatMessage,
    private val scheme: ColorScheme,
    private val context: Context,
    private val fg: Color,
    private val mine: Boolean,
) {

    @Composable
    operator fun invoke() {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top) {
                // The unsent flag also hides the tick in the footer, so an unsent bubble shows at
                // most its time.
                if (message.unsent) {
                    // An unsent message only shows its placeholder line.
                    Text(ChatLogic.bodyText(message), color = scheme.onSurfaceVariant, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
                } else {
                    // Photo, location and text are drawn together, each when present.
                    if (message.hasPhoto) BubblePhoto(message)
                    // Tapping the location opens it in a map.
                    message.location?.let { location ->
                        Row(
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { MapsLink.open(context, location.lat, location.lng) }
                                .padding(vertical = 4.dp)
                                .testTag("chat_location"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The pin has a null description because the two texts beside it carry
                            // the meaning for accessibility services.
                            AppIcon(R.drawable.ic_location_on, contentDescription = null, tint = scheme.error, modifier = Modifier.size(28.dp))
                            Spacer(Modifier.width(8.dp))
                            Column {
                                Text(tr("Location", "লোকেশন"), fontWeight = FontWeight.SemiBold)
                                Text(tr("Open in map", "ম্যাপে দেখুন"), color = scheme.primary, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                    // Blank text is skipped, so a photo-only or location-only message has no empty
                    // text line under it.
                    if (message.text.isNotBlank()) Text(message.text, style = MaterialTheme.typography.bodyLarge)
                }
            // The time and the seen-tick belong together at the end of the bubble.
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                // The time is shown only for a positive timestamp; with at = 0 the footer holds
                // just the tick, if any.
                if (message.at > 0) {
                    Text(Rules.formatTime(message.at), color = fg.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                }
                if (mine && !message.unsent) {
                    Spacer(Modifier.width(4.dp))
                    // The tick is computed once so that the icon, description, tint, size and tag
                    // below all agree.
                    val tick = ChatLogic.tick(message)
                    // This when and the description when are exhaustive over the four Tick values
                    // without an else, so any new value must be mapped in both.
                    val icon = when (tick) {
                        ChatLogic.Tick.FAILED -> R.drawable.ic_warning
                        ChatLogic.Tick.READ -> R.drawable.ic_done_all
                        ChatLogic.Tick.SENT -> R.drawable.ic_done
                        ChatLogic.Tick.PENDING -> R.drawable.ic_schedule
                    }
                    val desc = when (tick) {
                        ChatLogic.Tick.FAILED -> tr("Not sent", "পাঠানো যায়নি")
                        ChatLogic.Tick.READ -> tr("Read", "পড়েছেন")
                        ChatLogic.Tick.SENT -> tr("Sent", "পৌঁছেছে")
                        ChatLogic.Tick.PENDING -> tr("Sending", "পাঠানো হচ্ছে")
                    }
                    // Only failed and read ticks get their own color; sent and pending share the
                    // muted foreground.
                    val tint = when (tick) {
                        ChatLogic.Tick.FAILED -> scheme.error
                        ChatLogic.Tick.READ -> scheme.primary
                        else -> fg.copy(alpha = 0.7f)
                    }
                    // A failed tick carries no test tag.
                    val sized = Modifier.size(if (tick == ChatLogic.Tick.PENDING) 14.dp else 16.dp)
                    // For example, a read tick is 16 dp with tag chat_tick_read, while a pending
                    // tick is 14 dp with tag chat_tick_pending.
                    AppIcon(
                        icon,
                        contentDescription = desc,
                        tint = tint,
                        modifier = if (tick == ChatLogic.Tick.FAILED) sized else sized.testTag("chat_tick_${tick.name.lowercase()}"),
                    )
                }
            }
        }
    }
}
