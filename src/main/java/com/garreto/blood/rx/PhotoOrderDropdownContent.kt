package com.garreto.blood.rx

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
private class PhotoOrderDropdownContent(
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
            // Rows render camera first, then gallery. The icons pass a null description because
            // the row text already labels them.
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
