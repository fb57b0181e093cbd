/*
 * Builds a photo-menu entry that closes the menu and then opens the photo picker.
 */
package com.garreto.blood.account

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

// Photo menu entry: closes the menu, then opens the photo picker.
@Composable
private fun ProfileTab(
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    photoMenu: MutableState<Boolean>,
) {
    // Keyed on picker, so the same click handler is reused across recompositions until the
    // launcher instance changes.
    val onClick = remember(picker) {
        {
            // The menu is closed before the picker is launched, so it is already hidden even if
            // the launch throws.
            photoMenu.value = false
            picker.launch(PickVisualMediaRequest())
        }
    }
    TextButton(onClick = onClick) { Text(tr("Change photo", "ছবি বদলান")) }
}
