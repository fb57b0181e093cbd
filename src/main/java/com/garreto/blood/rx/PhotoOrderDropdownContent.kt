/*
 * Supplies the two rows of the photo-source dropdown and the functions they run. Both paths close
 * the menu before launching anything. The camera path checks the camera permission first. Without
 * it, the path only requests the permission. With it, the path builds a content URI for the
 * order's camera file, records it in cameraUri and launches the camera. The gallery path opens the
 * system picker restricted to images. All launchers and state holders belong to the caller, so
 * results land in the caller's callbacks.
 */
package com.garreto.blood.rx

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.tr

/**
 * The body of the photo order dialog's [androidx.compose.material3.DropdownMenu]: the
 * camera and gallery capture rows.
 */
@Suppress("LambdaNamingConvention", "ParameterNaming", "FunctionName")
internal class PhotoOrderDropdownContent(
    private val context: Context,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPerm: ManagedActivityResultLauncher<String, Boolean>,
    private val gallery: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val menu: MutableState<Boolean>,
    private val cameraUri: MutableState<Uri?>,
    private val photoErr: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
            DropdownMenuItem(
                text = { Text(tr("Camera", "ক্যামেরা")) },
                leadingIcon = { Icon(Icons.Default.PhotoCamera, null) },
                onClick = { pickCamera(context, cameraPerm, menu, cameraUri, camera, photoErr) },
                modifier = Modifier.testTag("photo_camera"),
            )
            DropdownMenuItem(
                text = { Text(tr("Gallery", "গ্যালারি")) },
                leadingIcon = { Icon(Icons.Default.PhotoLibrary, null) },
                onClick = { pickGallery(gallery, menu) },
                modifier = Modifier.testTag("photo_gallery"),
            )
        }
}

/** Opens the camera into the photo order's file, asking for the camera permission first. */
internal fun pickCamera(
    context: Context,
    cameraPerm: ManagedActivityResultLauncher<String, Boolean>,
    menu: MutableState<Boolean>,
    cameraUri: MutableState<Uri?>,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    photoErr: MutableState<String?>,
) {
    // The menu is closed first so it is not left open behind the permission prompt or camera
    // screen.
    menu.value = false
    // Clears any earlier photo error so a stale message does not stay on screen during the new
    // attempt.
    photoErr.value = null
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        // The permission answer comes back to the dialog, which opens the camera when granted.
        cameraPerm.launch(Manifest.permission.CAMERA)
        return
    }
    // FileProvider.getUriForFile throws if no provider with this authority is configured to cover
    // the file's path.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", PhotoOrderFiles.camera(context))
    // The camera launcher returns only a Boolean, so the URI is stored before launch for whoever
    // handles that result.
    cameraUri.value = uri
    camera.launch(uri)
}

/** Opens the system photo picker, images only. */
internal fun pickGallery(
    gallery: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    menu: MutableState<Boolean>,
) {
    menu.value = false
    // With ImageOnly the picker offers no videos; the launcher's result is a nullable Uri, null
    // when the user backs out without choosing.
    gallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}
