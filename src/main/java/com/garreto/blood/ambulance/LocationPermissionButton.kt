/*
 * Renders an Allow text button. Tapping it clears the shared asking flag and then launches a
 * request for both fine and coarse location permissions through the supplied launcher.
 */
package com.garreto.blood.ambulance

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr

private class LocationPermissionButton(
    private val launcher: ManagedActivityResultLauncher<Array<String>, *>,
    private val asking: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val onClick =
            remember(launcher) {
            {
                // The asking flag is cleared before the request is launched. The permission result
                // arrives later through the launcher's own callback.
                asking.value = false
                launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            }
        }
        TextButton(onClick = onClick) {
            Text(tr("Allow", "অনুমতি দিন"))
        }
    }
}
