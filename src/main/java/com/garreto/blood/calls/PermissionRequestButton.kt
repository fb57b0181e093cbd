package com.garreto.blood.calls

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

/**
 * "Allow" button in the in-app permission ask: closes the ask, remembers whether a video
 * call was wanted, then requests the permissions.
 */
internal class PermissionRequestButton<A>(
    private val video: Boolean,
    private val context: Context,
    private val need: List<String>,
    private val launcher: ManagedActivityResultLauncher<Array<String>, *>,
    private val asking: MutableState<A?>,
    private val pendingVideo: MutableState<Boolean>,
    private val denied: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton({
            // The ask is cleared first, so it is gone whichever branch follows.
            asking.value = null
            // Recorded before the request starts, because the permission result only arrives
            // later.
            pendingVideo.value = video
            // The system won't show the dialog again once the microphone is blocked for good.
            if (CallPermissions.blockedForever(context, Manifest.permission.RECORD_AUDIO) &&
                need.contains(Manifest.permission.RECORD_AUDIO) && wasAsked(context)
            ) {
                denied.value = true
            } else {
                // Marked before launching, so the next press can tell a lasting block from a first
                // ask.
                markAsked(context)
                launcher.launch(need.toTypedArray())
            }
        }, content = { Text("Allow") })
    }
}
