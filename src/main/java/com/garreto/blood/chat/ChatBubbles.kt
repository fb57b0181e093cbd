/*
 * Renders one chat message as a bubble with a long-press menu, a failed-send caption and an unsend
 * confirmation, and provides the photo thumbnail and the full-screen photo viewer. Bubble picks
 * colour and corner shape from whether the message is the user's own and whether it was unsent,
 * then hands the inner content to ChatBubbleContent. Menu and dialog visibility are remembered
 * local flags, and every real action leaves through the caller's callbacks. Both photo views draw
 * from ChatPhotos. They show a cached full image or a decoded thumb at once, and a LaunchedEffect
 * fetches the full image only when one is needed.
 */
package com.garreto.blood.chat

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.security.SensitiveClip
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** One message bubble plus the shared photo views (bubble thumbnail and full-screen viewer). */

@Composable
fun Bubble(
    m: ChatMessage,
    mine: Boolean,
    showWarn: Boolean,
    onPhoto: () -> Unit,
    onUnsend: () -> Unit,
    onReport: () -> Unit,
    onBlock: () -> Unit,
    onRetry: () -> Unit,
    onDiscard: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val context = LocalContext.current
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Unsent wins over ownership, so an unsent message of one's own gets surfaceContainer rather
    // than primaryContainer.
    val container = when {
        m.unsent -> cs.surfaceContainer
        mine -> cs.primaryContainer
        else -> cs.surfaceContainerHigh
    }
    // Matches the container choice: only own messages that are still present use
    // onPrimaryContainer.
    val fg = when {
        mine && !m.unsent -> cs.onPrimaryContainer
        else -> cs.onSurface
    }
    // The bottom corner on the sender's side is narrowed to 4dp as a tail. An own message gets
    // bottomEnd 4dp and bottomStart 16dp, and the other side's is the mirror.
    val shape = RoundedCornerShape(
        topStart = 16.dp, topEnd = 16.dp,
        bottomStart = if (mine) 16.dp else 4.dp,
        bottomEnd = if (mine) 4.dp else 16.dp,
    )
    // The row fills the width so that Arrangement.End can push own bubbles to the right edge.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The Box lets the DropdownMenu anchor to the bubble's position.
        Box {
            Surface(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(shape)
                    .combinedClickable(
                        onClick = { if (m.hasPhoto && !m.unsent) onPhoto() },
                        // no menu for removed messages or ones without an id
                        onLongClick = {
                            if (!m.unsent && m.id.isNotBlank()) menuOpen = true
                        },
                    )
                    .testTag(if (mine) "chat_bubble_mine" else "chat_bubble_theirs"),
                shape = shape,
                color = container,
                contentColor = fg,
            ) {
                // Its text, photo or place, with the time and the sent/read tick.
                ChatBubbleContent(m, cs, context, fg, mine)()
            }
            // Opens only when a long press set menuOpen, and each item clears the flag after
            // acting.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Copy is offered for both own and others' messages and copies m.text.
                DropdownMenuItem(
                    text = { Text(tr("Copy", "কপি")) },
                    onClick = { copy(context, m.text); menuOpen = false },
                )
                // Unsend does not call onUnsend directly; it raises the confirmation dialog
                // further down.
                if (mine) {
                    DropdownMenuItem(
                        text = { Text(tr("Unsend", "ফেরত নিন")) },
                        onClick = { confirmDelete = true; menuOpen = false },
                    )
                } else {
                    // Report and Block are only for others' messages and fire their callbacks
                    // immediately, with no confirmation.
                    DropdownMenuItem(
                        text = { Text(tr("Report user", "রিপোর্ট করুন")) },
                        onClick = { onReport(); menuOpen = false },
                    )
                    DropdownMenuItem(
                        text = { Text(tr("Block user", "ব্লক করুন")) },
                        onClick = { onBlock(); menuOpen = false },
                    )
                }
            }
        }
    }
    // warn below the bubble
    if (!m.unsent) {
        // Receives the message's warn value together with showWarn, and is skipped entirely for
        // unsent messages.
        MoneyWarnBanner(m.warn, showWarn)
    }
    // a failed send: red caption + retry/discard BELOW the bubble, right-aligned
    m.failedReason?.let { reason ->
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
            // A non-null failedReason marks a failed send, and its text is shown as is in the
            // error colour.
            Text(reason, color = cs.error, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.Start) {
                TextButton(onRetry) { Text(tr("Retry", "আবার চেষ্টা করুন")) }
                TextButton(onDiscard) { Text(tr("Discard", "বাদ দিন")) }
            }
        }
    }
    // onUnsend runs only from the confirm button; dismissing or Cancel just clears the flag.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(tr("Unsend message?", "বার্তা ফেরত নেবেন?")) },
            text = { Text(tr("The message will be removed.", "বার্তাটি সরিয়ে ফেলা হবে।")) },
            confirmButton = {
                TextButton(
                    onClick = { onUnsend(); confirmDelete = false },
                ) { Text(tr("Unsend", "ফেরত নিন")) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(tr("Cancel", "বাতিল")) } },
        )
    }
}

/**
 * Draws a 220dp square that shows the full image if present, else the thumb, else a placeholder
 * icon.
 */
@Composable
internal fun BubblePhoto(m: ChatMessage) {
    // the thumb is decoded synchronously; the full image is fetched only when
    // there is neither a thumb nor a cached copy
    val thumb = remember(m.photoThumb) { ChatPhotos.thumb(m.photoThumb) }
    // Keyed on m.id, so the state re-reads the cache when this slot shows a different message.
    var full by remember(m.id) { mutableStateOf(ChatPhotos.cached(m.id)) }
    LaunchedEffect(m.id, m.photoUrl) {
        // A fetch is skipped when a full image or thumb can already be shown, or when there is no
        // URL or id. So a message with a thumb never loads its full image here.
        if (full != null || thumb != null || m.photoUrl.isBlank() || m.id.isBlank()) return@LaunchedEffect
        full = try {
            // This call passes 900 as a third argument, while the viewer calls full without it.
            ChatPhotos.full(m.id, m.photoUrl, 900)
        } catch (e: Throwable) {
            // real cancellation propagates; timeouts and load errors leave no image
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Any other failure, including ChatPhotos.Expired, leaves full null, so the thumb or
            // placeholder stays.
            null
        }
    }
    // The full image is preferred over the thumb whenever both exist.
    val bmp = full ?: thumb
    Box(
        modifier = Modifier
            .padding(bottom = 4.dp)
            .size(220.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            .testTag("chat_photo"),
        contentAlignment = Alignment.Center,
    ) {
        if (bmp != null) {
            Image(
                bitmap = bmp,
                contentDescription = tr("Photo", "ছবি"),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            AppIcon(
                R.drawable.ic_image,
                tr("Photo", "ছবি"),
                Modifier.size(40.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The Box stacks its children in order, so the spinner is drawn over the image while the
        // message is pending.
        if (m.pending) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                strokeWidth = 3.dp,
            )
        }
    }
}

/** Full-screen photo viewer: shows the cached image or the thumb at once and loads the full image. */
@Composable
fun PhotoViewer(
    m: ChatMessage,
    onDismiss: () -> Unit,
    onExpired: () -> Unit,
) {
    // Keyed on photoUrl. It starts from the cached full image, then the thumb, so something can
    // appear before any network load.
    var img by remember(m.photoUrl) {
        mutableStateOf(ChatPhotos.cached(m.id) ?: ChatPhotos.thumb(m.photoThumb))
    }
    // The spinner starts only when there is a URL to fetch; a blank URL starts it as false.
    var loading by remember(m.photoUrl) { mutableStateOf(m.photoUrl.isNotBlank()) }
    LaunchedEffect(m.photoUrl) {
        // A blank URL or id means nothing can be fetched, so the spinner stops and the effect
        // ends.
        if (m.photoUrl.isBlank() || m.id.isBlank()) { loading = false; return@LaunchedEffect }
        val full = try {
            ChatPhotos.full(m.id, m.photoUrl)
        } catch (_: ChatPhotos.Expired) { onExpired(); null }
        // A null result keeps the cached or thumb image instead of blanking the view.
        if (full != null) img = full
        // Reached after a fetched image or an Expired result, and turns the spinner off in both
        // cases.
        loading = false
    }
    FullScreenDialog(onDismiss) {
        // Tapping anywhere on the black backdrop dismisses the viewer.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center,
        ) {
            img?.let {
                Image(
                    bitmap = it,
                    contentDescription = tr("Photo", "ছবি"),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
            // The spinner overlays whatever image is already shown until the fetch settles.
            if (loading) CircularProgressIndicator()
            // A close button in the top-left corner, padded 8dp, also dismisses.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
            ) { Text("\u2715", color = Color.White) }
        }
    }
}

/** Copy message text to the clipboard (long-press menu). */
private fun copy(context: Context, text: String) {
    // Copies through SensitiveClip with the label "message".
    SensitiveClip.copy(context, "message", text)
}
