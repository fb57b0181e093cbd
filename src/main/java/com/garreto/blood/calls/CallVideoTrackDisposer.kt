/*
 * Shows a LiveKit video track in a TextureViewRenderer hosted through AndroidView. The factory
 * creates and initializes the renderer and stores it in holder. Because holder is state, that
 * write restarts the first effect, which attaches the renderer to the track. The effect detaches
 * it again when the track or renderer changes or the view leaves. A second effect, keyed on Unit,
 * releases the renderer only when the composable leaves composition.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.track.VideoTrack
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

@Composable
fun VideoView(track: VideoTrack, modifier: Modifier = Modifier) {
    val holder = remember { mutableStateOf<TextureViewRenderer?>(null) }
    // On the first pass holder is still null, so nothing is attached until the factory has run.
    DisposableEffect(track, holder.value) {
        val r = holder.value
        if (r != null) {
            // Every failure to attach is swallowed, cancellation included, unlike the removal path
            // below.
            runCatching { track.addRenderer(r) }
        }
        onDispose {
            if (r != null) {
                try {
                    track.removeRenderer(r)
                } catch (e: Throwable) {
                    // Cancellation propagates; a timeout is treated as an ordinary failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            holder.value?.let { r ->
                try {
                    r.release()
                } catch (e: Throwable) {
                    // Cancellation propagates; a timeout is treated as an ordinary failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
    }

    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            TextureViewRenderer(ctx).also { view ->
                runCatching { view.init(null, null) }
                holder.value = view
            }
        },
    )
}
