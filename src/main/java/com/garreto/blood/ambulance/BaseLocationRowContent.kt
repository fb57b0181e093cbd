/*
 * Lays out base-location buttons in a flow row: one to locate or request permission, and one to
 * clear. Caller-supplied flags choose which appear, and busy disables both.
 */
package com.garreto.blood.ambulance

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun FlowRowScope.BaseLocationRowContent(
    picked: Boolean,
    context: Context,
    scope: CoroutineScope,
    onPicked: (Double, Double) -> Unit,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    hasBase: Boolean,
    cleared: Boolean,
    onClear: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Locates directly only when fine permission is already granted; otherwise it requests both
    // fine and coarse permissions through the caller's launcher.
    if (!picked) OutlinedButton(onClick = {
        if (LocationHelper.hasFine(context)) locateBaseLocation(scope, onPicked, busy, error, context)
        else launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }, enabled = !busy.value) { ButtonContent(busy.value, tr("Use current location", "বর্তমান লোকেশন ধরুন"), R.drawable.ic_location_on) }
    // Shown for a freshly picked location or a saved base that is not yet cleared; clearing resets
    // the error before calling onClear.
    if (picked || (hasBase && !cleared)) TextButton(onClick = { error.value = null; onClear() }, enabled = !busy.value) { Text(tr("Clear", "মুছুন")) }
}
